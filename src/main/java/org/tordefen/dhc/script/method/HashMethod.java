/*
 * Implements the script method sha, which hashes the receiver text through CryptoApi and returns
 * the digest as a script string. It takes exactly two arguments: a hash type name, matched after
 * upper-casing, and an output format name, matched with its exact case. A null second argument
 * keeps the Base64 default. Any other argument count, a null type, or a lookup failure returns
 * null instead of a promise, and a failure is logged at fine level.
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

public class HashMethod implements ScriptMethod {

    private final CryptoApi crypto;
    private final JsonEngine jsonEngine;
    private final LogService log;

    public HashMethod(CryptoApi crypto, JsonEngine jsonEngine, LogService log) {
        this.crypto = crypto;
        this.jsonEngine = jsonEngine;
        this.log = log;
    }

    @Override
    public String getName() {
        return "sha";
    }

    @Override
    public Promise<ScriptValue> execute(ScriptValue value, List<ScriptValue> args) {
        if (value == null) {
            return Promises.when(null);
        }
        // Exactly two arguments are required; one or three arguments both give null.
        if (args == null || args.size() != 2) {
            return null;
        }
        try {
            CryptoApi.HashType type = args.get(0) != null? CryptoApi.HashType.valueOf(args.get(0).toString().toUpperCase()) : null;
            CryptoApi.Output output = CryptoApi.Output.Base64;
            if (args.get(1) != null) {
                // Output names are matched case-sensitively by Enum.valueOf, and an unknown name
                // throws into the catch block.
                output = CryptoApi.Output.valueOf(args.get(1).toString());
            }
            if (type == null) {
                // A null type argument ends the call here, after the output has been resolved.
                return null;
            }
            String hash = crypto.hash(type, value.toString(), output);
            return Promises.when(new ScriptStringValue(hash, jsonEngine, log));

        } catch (Exception ex) {
            log.fine(HashMethod.class, "Cannot execute the " + getName() + " method due to " + ex.getMessage());
            return null;
        }
    }

}
