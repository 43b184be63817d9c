/*
 * Implements the script method md5, which returns the MD5 digest of the receiver text, as produced
 * by CryptoApi.md5, wrapped as a script string. Arguments are ignored.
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

public class MD5Method implements ScriptMethod {

    final CryptoApi cryptoApi;
    final JsonEngine jsonEngine;
    final LogService log;

    public MD5Method(CryptoApi cryptoApi, JsonEngine jsonEngine, LogService log) {
        this.cryptoApi = cryptoApi;
        this.jsonEngine = jsonEngine;
        this.log = log;
    }

    @Override
    public String getName() {
        return "md5";
    }

    @Override
    public Promise<ScriptValue> execute(ScriptValue value, List<ScriptValue> args) {
        if (value == null) {
            // A null receiver is resolved through the no-argument Promises.when() without hashing
            // anything.
            return Promises.when();
        }
        // The digest is taken of value.toString(), so a JSON receiver is hashed from its text
        // form.
        return Promises.when(new ScriptStringValue(cryptoApi.md5(value.toString()), jsonEngine, log));
    }

}
