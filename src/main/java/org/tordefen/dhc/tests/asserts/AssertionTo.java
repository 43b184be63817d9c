/*
 * Definition of one assertion: whether it is enabled, which part of the response it targets, a
 * path into that part, a comparison and an expected value. Subject and Comparison each carry a
 * label for a dropdown and a phrase describing the check in words.
 */
package org.tordefen.dhc.tests.asserts;

public interface AssertionTo {
    Boolean isEnabled();
    void setEnabled(Boolean enabled);

    Subject getSubject();
    void setSubject(Subject subject);

    String getPath();
    void setPath(String path);

    Comparison getComparison();
    void setComparison(Comparison comparison);

    String getValue();
    void setValue(String value);

    enum Subject {
        Response("Response", "the response"),
        ResponseStatus("Status", "the status"),
        ResponseHeader("Header", "the header"),
        /**
         * The JSON and XML body phrases end in "identified by", leaving the assertion's path to be
         * named after them.
         */
        ResponseJsonBody("JSON Body", "the JSON body identified by"),
        ResponseXmlBody("XML Body", "the XML body identified by "),
        ResponseBody("Body", "the body");

        public final String dropdownText;
        public final String textualDescription;

        private Subject(String dropdownText, String textualDescription) {
            this.dropdownText = dropdownText;
            this.textualDescription = textualDescription;
        }

        /**
         * Returns the dropdown label rather than the constant name, so ResponseJsonBody gives
         * "JSON Body".
         */
        public String asString() {
            return this.dropdownText;
        }
    }

    /**
     * hasParameter is false for IsBlank, IsNotBlank, Exists and DoesNotExist, which compare
     * without an expected value; the other eight take one.
     */
    enum Comparison {
        IsBlank(false,"Is blank", "should be blank"),
        IsNotBlank(false,"Is not blank", "should not be blank"),
        Equals(true,"Equals", "should be equal to"),
        DoesNotEqual(true, "Does not equal", "should not be equal to"),
        Contains(true, "Contains", "should contain"),
        DoesNotContain(true,"Does not contain", "should not contain"),
        Less(true,"Less", "should be lesser than"),
        LessOrEqual(true, "Less or equal", "should be lesser or equal than"),
        Greater(true,"Greater", "should be greater than"),
        GreateOrEqual(true, "Greater or equal", "should be greater or equal than"),
        Exists(false,"Exists", "should exist"),
        DoesNotExist(false,"Does not exist", "should not exist");

        /**
         * Not final like the two text fields, but only the constructor assigns it.
         */
        private boolean hasParameter;
        public final String dropdownName;
        public final String textualDescription;

        private Comparison(boolean hasParameter, String dropdownName, String textualDescription) {
            this.hasParameter = hasParameter;
            this.dropdownName = dropdownName;
            this.textualDescription = textualDescription;
        }

        public boolean hasParameter() {
            return hasParameter;
        }

        /**
         * Returns the dropdown label rather than the constant name, so GreateOrEqual gives
         * "Greater or equal".
         */
        public String asString() {
            return this.dropdownName;
        }
    }
}
