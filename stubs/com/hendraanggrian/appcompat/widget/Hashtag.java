// Stand-in for com.hendraanggrian.appcompat.widget.Hashtag (socialview library): one tag offered
// as a suggestion, named without its '#'.
package com.hendraanggrian.appcompat.widget;

public class Hashtag {

    private final String id;

    public Hashtag(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The text put into the field when the suggestion is picked (after the typed '#'). */
    @Override
    public String toString() {
        return id;
    }
}
