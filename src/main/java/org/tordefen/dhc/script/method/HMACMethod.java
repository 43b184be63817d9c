/*
 * Implements the script method hmac, which computes an HMAC of the receiver text through CryptoApi
 * and returns it as a script string. Arguments are positional: hash type name, secret, and an
 * optional output format that defaults to Base64. A null receiver resolves to a null result. Too
 * few arguments, a null type, or any exception such as an unknown enum name makes execute return
 * null itself rather than a promise.
 */
package org.tordefen.dhc.script.method;

import java.util.List;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.log.LogService;
import org.tordefen.dhc.platform.CryptoApi;
import org.tordefen.dhc.platform.json.JsonEngine;
import org.tordefen.dhc.script.runtime.ScriptMethod;
import org.tordefen.dhc.script.runtime.ScriptValue;
import org.tordefen.dhc.script.value.ScriptStringValue;

public class HMACMethod implements ScriptMethod {

    private final CryptoApi crypto;
    private final JsonEngine jsonEngine;
    private final LogService log;

    public HMACMethod(CryptoApi crypto, JsonEngine jsonEngine, LogService log) {
        this.crypto = crypto;
        this.jsonEngine = jsonEngine;
        this.log = log;
    }

    @Override
    public String getName() {
        return "hmac";
    }

    @Override
    public Promise<ScriptValue> execute(ScriptValue value, List<ScriptValue> args) {
        if (value == null) {
            return Promises.when(null);
        }
        // Both the hash type and the secret positions must be present, though either element may
        // be null.
        if (args == null || args.size() < 2) {
            return null;
        }
        try {
            // The type name is upper-cased before the enum lookup, so 'sha256' is looked up under
            // the name 'SHA256'.
            CryptoApi.HashType type = args.get(0) != null ? CryptoApi.HashType.valueOf(args.get(0).toString().toUpperCase()) : null;
            // A null secret argument becomes the empty string instead of aborting the call.
            String secret = args.get(1) != null ? args.get(1).toString() : "";
            CryptoApi.Output output = CryptoApi.Output.Base64;
            if (args.size() > 2 && args.get(2) != null) {
                // Unlike the type, the output name is matched with its exact case, so a wrong case
                // throws and ends in the catch below.
                output = CryptoApi.Output.valueOf(args.get(2).toString());
            }
            if (type == null) {
                return null;
            }
            String hmac = crypto.hmac(type, secret, value.toString(), output);
            return Promises.when(new ScriptStringValue(hmac, jsonEngine, log));

        } catch (Exception ex) {
            // The failure is only logged at fine level, and the caller receives null.
            log.fine(HMACMethod.class, "Cannot execute the " + getName() + " method due to " + ex.getMessage());
            return null;
        }
    }

}
