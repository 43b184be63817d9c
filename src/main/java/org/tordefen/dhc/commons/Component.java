/*
 * Contract for parts that can be suspended and later restored, each step completing
 * asynchronously.
 */
package org.tordefen.dhc.commons;

import org.tordefen.dhc.async.Promise;

public interface Component {

    public Promise<Void> restore();

    public Promise<Void> suspend();

}
