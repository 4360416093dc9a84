package com.ralrodor.name.photo.editor;

/**
 * Immutable holder for two boxed integers, either of which may be null.
 */
class IntegerPair {
    private Integer first, second;

    IntegerPair(Integer a1, Integer a2) {
        this.first = a1;
        this.second = a2;

    }

    Integer getFirst() {
        return first;
    }

    Integer getSecond() {
        return second;
    }

}
