/*
 * Serializable bean for one assertion definition.
 */
package org.tordefen.dhc.tests.asserts.impl;

import java.io.Serializable;

import org.tordefen.dhc.tests.asserts.AssertionTo;

/**
 * Every field starts null and is stored as given. Nothing here checks that path, comparison and
 * value fit together.
 */
public class AssertionToImpl implements AssertionTo, Serializable {
    private static final long serialVersionUID = -3470532647126757975L;

    /**
     * A boxed Boolean, so isEnabled returns null when the flag was never set, and unboxing that
     * null to boolean throws NullPointerException.
     */
    Boolean enabled;
    /**
     * Chooses what the assertion inspects. The import test reads ResponseStatus here.
     */
    Subject subject;
    /**
     * Left null when the subject needs no path, as in the imported status assertion.
     */
    String path;
    Comparison comparison;
    /**
     * The expected value is kept as text whatever the subject, such as "200" for a status check.
     */
    String value;

    @Override
    public Boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Subject getSubject() {
        return subject;
    }

    @Override
    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public Comparison getComparison() {
        return comparison;
    }

    @Override
    public void setComparison(Comparison comparison) {
        this.comparison = comparison;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }
}
