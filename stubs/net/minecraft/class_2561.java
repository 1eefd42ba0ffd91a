// Stand-in for Minecraft (not served by any registry reached here): a chat or HUD text. Colours and
// styles are not kept: the stand-in prints plain text.
package net.minecraft;

public class class_2561 {
    private final StringBuilder text;

    private class_2561(String text) { this.text = new StringBuilder(text); }

    public static class_2561 method_43470(String text) { return new class_2561(text); }

    public class_2561 method_27692(class_124 formatting) { return this; }

    public class_2561 method_27695(class_124... formattings) { return this; }

    public class_2561 method_10852(class_2561 sibling) {
        text.append(sibling.text);
        return this;
    }

    /** The whole text, appended parts included. */
    public String getString() { return text.toString(); }
}
