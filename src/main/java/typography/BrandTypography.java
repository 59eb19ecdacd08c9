package typography;

import gq.Intrinsics;

import v1.i0_2;

/**
 * Holds fourteen i0_2 styles in final fields that are set only in the constructor. equals,
 * hashCode and toString each cover all fourteen fields, so adding or removing a field means
 * changing the constructor, equals, hashCode and toString together.
 */
public final class BrandTypography {
    private final i0_2 body1;
    private final i0_2 body2;
    private final i0_2 boldBody1;
    private final i0_2 boldBody2;
    private final i0_2 button1;
    private final i0_2 button2;
    private final i0_2 button3;
    private final i0_2 button4;
    private final i0_2 header1;
    private final i0_2 header2;
    private final i0_2 header3;
    private final i0_2 mediumBody1;
    private final i0_2 subtitle1;
    private final i0_2 subtitle2;

    /**
     * The parameter order differs from the field declaration order, and every parameter has the
     * same type. A caller that swaps two arguments still compiles and silently stores a style
     * under the wrong name.
     */
    public BrandTypography(i0_2 header1, i0_2 header2, i0_2 header3, i0_2 subtitle1, i0_2 subtitle2, i0_2 body1, i0_2 mediumBody1, i0_2 boldBody1, i0_2 body2, i0_2 boldBody2, i0_2 button1, i0_2 button2, i0_2 button3, i0_2 button4) {
        Intrinsics.f(header1, "header1");
        Intrinsics.f(header2, "header2");
        Intrinsics.f(header3, "header3");
        Intrinsics.f(subtitle1, "subtitle1");
        Intrinsics.f(subtitle2, "subtitle2");
        Intrinsics.f(body1, "body1");
        Intrinsics.f(mediumBody1, "mediumBody1");
        Intrinsics.f(boldBody1, "boldBody1");
        Intrinsics.f(body2, "body2");
        Intrinsics.f(boldBody2, "boldBody2");
        Intrinsics.f(button1, "button1");
        Intrinsics.f(button2, "button2");
        Intrinsics.f(button3, "button3");
        Intrinsics.f(button4, "button4");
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

    public final i0_2 getBody1() {
        return this.body1;
    }

    public final i0_2 getBoldBody1() {
        return this.boldBody1;
    }

    public final i0_2 getButton1() {
        return this.button1;
    }

    public final i0_2 getHeader2() {
        return this.header2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BrandTypography)) {
            return false;
        }
        BrandTypography other = (BrandTypography) o;
        // Compares the fields in constructor order. This must cover the same fields that hashCode
        // hashes, or two equal objects could get different hash codes.
        return Intrinsics.a(this.header1, other.header1) && Intrinsics.a(this.header2, other.header2) && Intrinsics.a(this.header3, other.header3) && Intrinsics.a(this.subtitle1, other.subtitle1) && Intrinsics.a(this.subtitle2, other.subtitle2) && Intrinsics.a(this.body1, other.body1) && Intrinsics.a(this.mediumBody1, other.mediumBody1) && Intrinsics.a(this.boldBody1, other.boldBody1) && Intrinsics.a(this.body2, other.body2) && Intrinsics.a(this.boldBody2, other.boldBody2) && Intrinsics.a(this.button1, other.button1) && Intrinsics.a(this.button2, other.button2) && Intrinsics.a(this.button3, other.button3) && Intrinsics.a(this.button4, other.button4);
    }

    @Override
    public int hashCode() {
        // Every field is dereferenced without a null guard, so a null field throws here. Each step
        // multiplies the running total by 31 and adds the next hash, and int overflow wraps
        // silently. With only the first two fields hashing to 1 and 2, the total would be 1 * 31 +
        // 2 = 33.
        return (((((((((((((((((((((((((this.header1.hashCode() * 31) + this.header2.hashCode()) * 31) + this.header3.hashCode()) * 31) + this.subtitle1.hashCode()) * 31) + this.subtitle2.hashCode()) * 31) + this.body1.hashCode()) * 31) + this.mediumBody1.hashCode()) * 31) + this.boldBody1.hashCode()) * 31) + this.body2.hashCode()) * 31) + this.boldBody2.hashCode()) * 31) + this.button1.hashCode()) * 31) + this.button2.hashCode()) * 31) + this.button3.hashCode()) * 31) + this.button4.hashCode();
    }

    @Override
    public String toString() {
        i0_2 header1 = this.header1;
        i0_2 header2 = this.header2;
        i0_2 header3 = this.header3;
        i0_2 subtitle1 = this.subtitle1;
        i0_2 subtitle2 = this.subtitle2;
        i0_2 body1 = this.body1;
        i0_2 mediumBody1 = this.mediumBody1;
        i0_2 boldBody1 = this.boldBody1;
        i0_2 body2 = this.body2;
        i0_2 boldBody2 = this.boldBody2;
        i0_2 button1 = this.button1;
        i0_2 button2 = this.button2;
        i0_2 button3 = this.button3;
        i0_2 button4 = this.button4;
        // Lists the fields in constructor parameter order, not in field declaration order.
        return "AcmeBrandTypography(header1=" + header1 + ", header2=" + header2 + ", header3=" + header3 + ", subtitle1=" + subtitle1 + ", subtitle2=" + subtitle2 + ", body1=" + body1 + ", mediumBody1=" + mediumBody1 + ", boldBody1=" + boldBody1 + ", body2=" + body2 + ", boldBody2=" + boldBody2 + ", button1=" + button1 + ", button2=" + button2 + ", button3=" + button3 + ", button4=" + button4 + ")";
    }
}
