/*
 * Builds one immutable bundle of fourteen text styles that compares by value. The constructor
 * rejects null before it stores anything, so later methods can call hashCode on every field
 * without checking for null. Four getters each hand out a single style.
 */
package typography;

import kotlin.jvm.internal.Intrinsics;

import androidx.compose.ui.text.TextStyle;

/**
 * Holds fourteen TextStyle styles in final fields that are set only in the constructor. equals,
 * hashCode and toString each cover all fourteen fields, so adding or removing a field means
 * changing the constructor, equals, hashCode and toString together.
 */
public final class BrandTypography {
    /**
     * Fields are declared in alphabetical order. The constructor, equals, hashCode and toString
     * all use the header, subtitle, body, button order instead, so place a new field by the
     * constructor order, not by this list.
     */
    private final TextStyle body1;
    private final TextStyle body2;
    private final TextStyle boldBody1;
    private final TextStyle boldBody2;
    private final TextStyle button1;
    private final TextStyle button2;
    private final TextStyle button3;
    private final TextStyle button4;
    private final TextStyle header1;
    private final TextStyle header2;
    private final TextStyle header3;
    private final TextStyle mediumBody1;
    private final TextStyle subtitle1;
    private final TextStyle subtitle2;

    /**
     * All fourteen parameters share the type TextStyle, so swapping two arguments still compiles
     * and quietly puts a style in the wrong slot. Callers must pass them in exactly this order,
     * header1 through button4.
     */
    public BrandTypography(TextStyle header1, TextStyle header2, TextStyle header3, TextStyle subtitle1, TextStyle subtitle2, TextStyle body1, TextStyle mediumBody1, TextStyle boldBody1, TextStyle body2, TextStyle boldBody2, TextStyle button1, TextStyle button2, TextStyle button3, TextStyle button4) {
        // Kotlin's checkNotNullParameter throws on a null argument and names the parameter in the
        // message. Every check runs before the first assignment, so one null anywhere stops
        // construction before any field is set.
        Intrinsics.checkNotNullParameter(header1, "header1");
        Intrinsics.checkNotNullParameter(header2, "header2");
        Intrinsics.checkNotNullParameter(header3, "header3");
        Intrinsics.checkNotNullParameter(subtitle1, "subtitle1");
        Intrinsics.checkNotNullParameter(subtitle2, "subtitle2");
        Intrinsics.checkNotNullParameter(body1, "body1");
        Intrinsics.checkNotNullParameter(mediumBody1, "mediumBody1");
        Intrinsics.checkNotNullParameter(boldBody1, "boldBody1");
        Intrinsics.checkNotNullParameter(body2, "body2");
        Intrinsics.checkNotNullParameter(boldBody2, "boldBody2");
        Intrinsics.checkNotNullParameter(button1, "button1");
        Intrinsics.checkNotNullParameter(button2, "button2");
        Intrinsics.checkNotNullParameter(button3, "button3");
        Intrinsics.checkNotNullParameter(button4, "button4");
        this.header1 = header1;
        this.header2 = header2;
        this.header3 = header3;
        this.subtitle1 = subtitle1;
        this.subtitle2 = subtitle2;
        this.body1 = body1;
        this.mediumBody1 = mediumBody1;
        this.boldBody1 = boldBody1;
        this.body2 = body2;
        this.boldBody2 = boldBody2;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.button4 = button4;
    }

    public final TextStyle getBody1() {
        return this.body1;
    }

    public final TextStyle getBoldBody1() {
        return this.boldBody1;
    }

    public final TextStyle getButton1() {
        return this.button1;
    }

    public final TextStyle getHeader2() {
        return this.header2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false. Because the class is final,
        // no subclass can make the comparison asymmetric.
        if (!(o instanceof BrandTypography)) {
            return false;
        }
        BrandTypography other = (BrandTypography) o;
        // Intrinsics.areEqual is a null-tolerant equals. Styles are compared one by one in
        // constructor order, and the chain stops at the first mismatch.
        return Intrinsics.areEqual(this.header1, other.header1) && Intrinsics.areEqual(this.header2, other.header2) && Intrinsics.areEqual(this.header3, other.header3) && Intrinsics.areEqual(this.subtitle1, other.subtitle1) && Intrinsics.areEqual(this.subtitle2, other.subtitle2) && Intrinsics.areEqual(this.body1, other.body1) && Intrinsics.areEqual(this.mediumBody1, other.mediumBody1) && Intrinsics.areEqual(this.boldBody1, other.boldBody1) && Intrinsics.areEqual(this.body2, other.body2) && Intrinsics.areEqual(this.boldBody2, other.boldBody2) && Intrinsics.areEqual(this.button1, other.button1) && Intrinsics.areEqual(this.button2, other.button2) && Intrinsics.areEqual(this.button3, other.button3) && Intrinsics.areEqual(this.button4, other.button4);
    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold in constructor order, where int overflow wraps silently. With the
        // first three hashes 1, 2 and 3 it gives (1*31+2)*31+3 = 1026, and each later field
        // multiplies by 31 and adds its hash. Equal objects get equal hashes because equals
        // compares the same fields.
        return (((((((((((((((((((((((((this.header1.hashCode() * 31) + this.header2.hashCode()) * 31) + this.header3.hashCode()) * 31) + this.subtitle1.hashCode()) * 31) + this.subtitle2.hashCode()) * 31) + this.body1.hashCode()) * 31) + this.mediumBody1.hashCode()) * 31) + this.boldBody1.hashCode()) * 31) + this.body2.hashCode()) * 31) + this.boldBody2.hashCode()) * 31) + this.button1.hashCode()) * 31) + this.button2.hashCode()) * 31) + this.button3.hashCode()) * 31) + this.button4.hashCode();
    }

    @Override
    public String toString() {
        TextStyle header1 = this.header1;
        TextStyle header2 = this.header2;
        TextStyle header3 = this.header3;
        TextStyle subtitle1 = this.subtitle1;
        TextStyle subtitle2 = this.subtitle2;
        TextStyle body1 = this.body1;
        TextStyle mediumBody1 = this.mediumBody1;
        TextStyle boldBody1 = this.boldBody1;
        TextStyle body2 = this.body2;
        TextStyle boldBody2 = this.boldBody2;
        TextStyle button1 = this.button1;
        TextStyle button2 = this.button2;
        TextStyle button3 = this.button3;
        TextStyle button4 = this.button4;
        // The prefix is a fixed literal rather than the class name, so renaming the class leaves
        // this output unchanged. Each style is rendered by its own toString, in constructor order.
        return "AcmeBrandTypography(header1=" + header1 + ", header2=" + header2 + ", header3=" + header3 + ", subtitle1=" + subtitle1 + ", subtitle2=" + subtitle2 + ", body1=" + body1 + ", mediumBody1=" + mediumBody1 + ", boldBody1=" + boldBody1 + ", body2=" + body2 + ", boldBody2=" + boldBody2 + ", button1=" + button1 + ", button2=" + button2 + ", button3=" + button3 + ", button4=" + button4 + ")";
    }
}
