/*
 * Wraps an assertion definition and records the outcome of evaluating it. Every AssertionTo getter
 * and setter forwards to the wrapped assertion, so edits made through a result change the
 * definition itself. State, messages and the evaluated path, evaluated value and actual value live
 * only in this object. Messages are tagged with a State and can be filtered by it, and the nested
 * State enum supplies a comparator that ranks states by severity.
 */
package org.tordefen.dhc.tests.asserts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class AssertionResultTo implements AssertionTo {
    /**
     * The wrapped definition; if it is null, every delegating accessor throws
     * NullPointerException.
     */
    final AssertionTo assertion;
    
    /**
     * Null until setState is called; nothing here derives it from the collected messages.
     */
    State state;
    
    /**
     * Starts empty and is returned directly by getMessages, so callers that add to that list
     * change this result.
     */
    List<AssertionResultMessage> messages = new ArrayList<AssertionResultMessage>();

    String evaluatedPath;
    String evaluatedValue;
    String actualValue;

    public AssertionResultTo(AssertionTo assertion) {
        this.assertion = assertion;
    }

    @Override
    public Boolean isEnabled() {
        return assertion.isEnabled();
    }

    @Override
    public void setEnabled(Boolean enabled) {
        assertion.setEnabled(enabled);
    }

    @Override
    public Subject getSubject() {
        return assertion.getSubject();
    }

    @Override
    public void setSubject(Subject subject) {
        assertion.setSubject(subject);
    }

    @Override
    public String getPath() {
        return assertion.getPath();
    }

    @Override
    public void setPath(String path) {
        assertion.setPath(path);
    }

    @Override
    public Comparison getComparison() {
        return assertion.getComparison();
    }

    @Override
    public void setComparison(Comparison comparison) {
        assertion.setComparison(comparison);
    }

    @Override
    public String getValue() {
        return assertion.getValue();
    }

    @Override
    public void setValue(String value) {
        assertion.setValue(value);
    }

    public final AssertionTo getAssertion() {
        return assertion;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public List<AssertionResultMessage> getMessages() {
        return messages;
    }

    /**
     * Builds a new list on each call, keeping insertion order, of messages whose state is the
     * given constant; a null argument matches only messages whose public state field was set to
     * null.
     */
    public List<AssertionResultMessage> getMessages(State state) {
        List<AssertionResultMessage> messagesByState = new ArrayList<AssertionResultMessage>();

        for (AssertionResultMessage message: this.messages) {
            if (message.state == state) messagesByState.add(message);
        }

        return messagesByState;
    }

    /**
     * These helpers only append, never changing the overall state or removing duplicates, so the
     * same text added twice appears twice.
     */
    public void addFailureMessage(String message) {
        this.messages.add(new AssertionResultMessage(State.Failure, message));
    }

    public void addErrorMessage(String message) {
        this.messages.add(new AssertionResultMessage(State.Error, message));
    }

    public void addWarningMessage(String message) {
        this.messages.add(new AssertionResultMessage(State.Warning, message));
    }

    public String getEvaluatedPath() {
        return evaluatedPath;
    }

    public void setEvaluatedPath(String evaluatedPath) {
        this.evaluatedPath = evaluatedPath;
    }

    public String getEvaluatedValue() {
        return evaluatedValue;
    }

    public void setEvaluatedValue(String evaluatedValue) {
        this.evaluatedValue = evaluatedValue;
    }

    public String getActualValue() {
        return actualValue;
    }

    /**
     * Unlike the other setters it returns this, so setting the actual value can be chained.
     */
    public AssertionResultTo setActualValue(String actualValue) {
        this.actualValue = actualValue;
        return this;
    }

    public static class AssertionResultMessage {
        public State state;
        public String message;

        public AssertionResultMessage(State state, String message) {
            this.state = state;
            this.message = message;
        }
    }

    public enum State {

        Ok, Failure, Error, Warning;

        /**
         * Severity order from most to least severe; compare throws for any constant missing from
         * this list, so a new State must be added here too.
         */
        private static final List<AssertionResultTo.State> ORDERED_STATES = Arrays.asList(State.Error,
                                                                                          State.Failure,
                                                                                          State.Warning,
                                                                                          State.Ok);

        public static Comparator<AssertionResultTo.State> getStateComparator() {
            return new Comparator<AssertionResultTo.State>() {
                @Override
                public int compare(State state1, State state2) {
                    Integer state1Index = ORDERED_STATES.indexOf(state1);
                    // indexOf also returns -1 for null, so a null state throws here as well.
                    if (state1Index == -1) throw new RuntimeException(
                            "State " + state1 + " is not in the ordered list of states.");
                    Integer state2Index = ORDERED_STATES.indexOf(state2);
                    if (state2Index == -1) throw new RuntimeException(
                            "State " + state2 + " is not in the ordered list of states.");
                    // Negating the index comparison makes the more severe state greater: Error has
                    // index 0 and Ok index 3, so 0 compared with 3 gives -1, negated to 1, and an
                    // ascending sort puts Ok first and Error last.
                    return -(state1Index.compareTo(state2Index));
                }
            };
        }
    }
}
