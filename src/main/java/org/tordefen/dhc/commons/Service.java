/*
 * Marker for components that act as services; it adds nothing beyond suspend and restore.
 */
package org.tordefen.dhc.commons;

public interface Service extends Component {


    // methods inherited from Component

}
