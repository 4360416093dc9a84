/*
 * Holds two Integer values, possibly null, set once at construction and read back through the
 * getters.
 */
package com.ralrodor.name.photo.editor;

class IntegerPair {
    private Integer first, second;

    IntegerPair(Integer first, Integer second) {
        this.first = first;
        this.second = second;

    }

    Integer getFirst() {
        return first;
    }

    Integer getSecond() {
        return second;
    }

}
