/*
 * Pairs a label string with an Integer icon value; both are set in the constructor and exposed
 * read-only through getters.
 */
package com.ralrodor.name.photo.editor;

class LabelledIcon {

    private Integer iconRes;
    private String label;

    LabelledIcon(String label, Integer icon) {
        this.label = label;
        this.iconRes = icon;
    }

    Integer getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

}
