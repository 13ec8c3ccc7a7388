/*
 * Serializable bean for one option: its text, a type string kept unparsed, and whether the user
 * picked it.
 */
package com.melralor.au.torrens.survey.model;

import java.io.Serializable;

/**
 * A choice of a survey question.
 */
public class SurveyOptionVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String optionName;
    private String type;

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Defaults to false, so a new option starts unpicked.
     */
    private boolean optionSelected;

    public boolean isOptionSelected() {
        return optionSelected;
    }

    public void setOptionSelected(boolean optionSelected) {
        this.optionSelected = optionSelected;
    }
}
