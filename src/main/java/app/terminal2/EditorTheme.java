/*
 * Defines a closed set of editor theme identifiers: an abstract base holding two immutable
 * strings, an internal name and a label for display, plus one nested final subclass per theme.
 * Each subclass exposes a single shared INSTANCE, created when that nested class is first
 * initialized, and callers read its strings through getName and getDisplayName. No other state
 * exists. Every subclass here passes both strings to the public three-argument constructor, which
 * forwards to the private two-argument one that stores them. Each subclass also overrides equals
 * to match any object of its own class, returns a fixed hashCode, and returns a space-free
 * identifier from toString that can differ from the stored name.
 */
package app.terminal2;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class EditorTheme {

    /**
     * Built once during EditorTheme's static initialization. Sentinel declares no fields or
     * methods, and nothing in this class reads this reference, so it adds no behavior to themes.
     */
    public static final Sentinel Companion = new Sentinel(null);

    /**
     * Label meant for people. It equals name for every theme here except the three Rose Pine
     * variants, whose label spells Rosé with an accented e while name keeps plain ASCII.
     */
    private final String displayName;
    /**
     * Identifier set once in the private constructor. For multi-word themes it contains spaces
     * ("Atom One Dark"), so it differs from toString, which returns "AtomOneDark". Lookups must
     * therefore compare against getName, not toString.
     */
    private final String name;

    // The marker argument is ignored; subclasses pass null.
    public EditorTheme(String name, String displayName, DefaultConstructorMarker marker) {
        // No null or empty check happens on this path. Whatever strings arrive are stored and
        // later returned unchanged by the getters.
        this(name, displayName);
    }

    /**
     * Returns the final field as stored. For a given INSTANCE the result cannot change after
     * construction.
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Use this rather than getName when showing a theme to users. For RosePine.INSTANCE it yields
     * "Rosé Pine", while getName yields "Rose Pine".
     */
    public final String getDisplayName() {
        return this.displayName;
    }

    /**
     * The only place the fields are assigned. Both parameters are String and the order is name
     * first, so swapping arguments at a call site would compile and silently swap the two values.
     */
    private EditorTheme(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    /**
     * Like every theme below, a final class with a private constructor. Outside code cannot create
     * more objects, so INSTANCE is the one to pass around.
     */
    public static final class AtomOneDark extends EditorTheme {
        /**
         * Assigned during this nested class's static initialization. The JVM runs that at most
         * once per class loader, so all reads of AtomOneDark.INSTANCE in one loader see the same
         * object.
         */
        public static final AtomOneDark INSTANCE = new AtomOneDark();

        private AtomOneDark() {
            super("Atom One Dark", "Atom One Dark", null);
        }

        @Override
        public boolean equals(Object other) {
            // Identity shortcut. With one instance per class, this is the branch normally taken.
            if (this == other) return true;
            if (!(other instanceof AtomOneDark)) return false;
            AtomOneDark that = (AtomOneDark) other;
            // Neither name nor displayName is compared. Two AtomOneDark objects would be equal
            // even if their strings differed.
            return true;
        }

        @Override
        public int hashCode() {
            return 147183004;
        }

        @Override
        public String toString() {
            return "AtomOneDark";
        }
    }

    /**
     * Same layout as AtomOneDark. Only the class, the two strings, the hash constant and the
     * toString text differ.
     */
    public static final class AtomOneLight extends EditorTheme {
        public static final AtomOneLight INSTANCE = new AtomOneLight();

        private AtomOneLight() {
            // The same literal goes to both parameters, so getName and getDisplayName return equal
            // text for this theme.
            super("Atom One Light", "Atom One Light", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            // Because each theme is its own class, this check keeps the Light variant from
            // equalling the Dark one even though their names share a prefix.
            if (!(other instanceof AtomOneLight)) return false;
            AtomOneLight that = (AtomOneLight) other;
            return true;
        }

        @Override
        public int hashCode() {
            // Differs from AtomOneDark's constant. A HashMap keyed by theme therefore sees
            // distinct hashes for the two, while equals still separates them if buckets ever
            // coincide.
            return 275321776;
        }

        @Override
        public String toString() {
            return "AtomOneLight";
        }
    }

    /**
     * A one-word name. Here toString, getName and getDisplayName all return the same text
     * "Aubergine", unlike the multi-word themes.
     */
    public static final class Aubergine extends EditorTheme {
        public static final Aubergine INSTANCE = new Aubergine();

        private Aubergine() {
            super("Aubergine", "Aubergine", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            // Null input fails here and returns false rather than throwing.
            if (!(other instanceof Aubergine)) return false;
            Aubergine that = (Aubergine) other;
            return true;
        }

        @Override
        public int hashCode() {
            // A negative constant is acceptable. Hash-based collections use the full int range,
            // and only consistency with equals matters.
            return -306592283;
        }

        @Override
        public String toString() {
            return "Aubergine";
        }
    }

    /**
     * Another one-word theme where toString matches the stored name exactly.
     */
    public static final class Aura extends EditorTheme {
        public static final Aura INSTANCE = new Aura();

        private Aura() {
            super("Aura", "Aura", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            // Only Aura objects pass. Any other EditorTheme subclass is rejected even though it
            // shares the same base type.
            if (!(other instanceof Aura)) return false;
            Aura that = (Aura) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -1551741614;
        }

        @Override
        public String toString() {
            return "Aura";
        }
    }

    /**
     * The dark half of a pair whose names differ only in the second word. Each half still has its
     * own class, hash constant and INSTANCE.
     */
    public static final class AyuDark extends EditorTheme {
        public static final AyuDark INSTANCE = new AyuDark();

        private AyuDark() {
            super("Ayu Dark", "Ayu Dark", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof AyuDark)) return false;
            AyuDark that = (AyuDark) other;
            // Reached only for an Aura-free, AyuDark-typed argument: the class match alone returns
            // true.
            return true;
        }

        @Override
        public int hashCode() {
            return -1084895740;
        }

        @Override
        public String toString() {
            return "AyuDark";
        }
    }

    /**
     * The light counterpart of AyuDark, with the same structure.
     */
    public static final class AyuLight extends EditorTheme {
        public static final AyuLight INSTANCE = new AyuLight();

        private AyuLight() {
            super("Ayu Light", "Ayu Light", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof AyuLight)) return false;
            AyuLight that = (AyuLight) other;
            return true;
        }

        @Override
        public int hashCode() {
            // Like every constant in this file, this literal is never recomputed. Changing it
            // affects only hash-based collections, not equality.
            return 735586376;
        }

        @Override
        public String toString() {
            return "AyuLight";
        }
    }

    /**
     * Name, label and toString all equal "Basic" for this theme.
     */
    public static final class Basic extends EditorTheme {
        public static final Basic INSTANCE = new Basic();

        private Basic() {
            super("Basic", "Basic", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Basic)) return false;
            Basic that = (Basic) other;
            // Returns true without inspecting fields, matching the fixed hashCode below.
            return true;
        }

        @Override
        public int hashCode() {
            return -859020769;
        }

        @Override
        public String toString() {
            return "Basic";
        }
    }

    /**
     * Multi-word theme. getName gives "Catppuccin Latte", while toString drops the space.
     */
    public static final class CatppuccinLatte extends EditorTheme {
        public static final CatppuccinLatte INSTANCE = new CatppuccinLatte();

        private CatppuccinLatte() {
            super("Catppuccin Latte", "Catppuccin Latte", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof CatppuccinLatte)) return false;
            CatppuccinLatte that = (CatppuccinLatte) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 2053030525;
        }

        @Override
        public String toString() {
            return "CatppuccinLatte";
        }
    }

    /**
     * Sibling of CatppuccinLatte. The two are never equal because each equals checks its own
     * class.
     */
    public static final class CatppuccinMocha extends EditorTheme {
        public static final CatppuccinMocha INSTANCE = new CatppuccinMocha();

        private CatppuccinMocha() {
            super("Catppuccin Mocha", "Catppuccin Mocha", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof CatppuccinMocha)) return false;
            CatppuccinMocha that = (CatppuccinMocha) other;
            return true;
        }

        @Override
        public int hashCode() {
            // This constant sits close to CatppuccinLatte's, but any two distinct values keep the
            // themes' hashes apart.
            return 2054354407;
        }

        @Override
        public String toString() {
            return "CatppuccinMocha";
        }
    }

    /**
     * A name with a trailing digit and no spaces, so all three strings match "Cobalt2".
     */
    public static final class Cobalt2 extends EditorTheme {
        public static final Cobalt2 INSTANCE = new Cobalt2();

        private Cobalt2() {
            super("Cobalt2", "Cobalt2", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Cobalt2)) return false;
            Cobalt2 that = (Cobalt2) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 387147728;
        }

        @Override
        public String toString() {
            return "Cobalt2";
        }
    }

    /**
     * Holder type for the Companion field. It has no state or methods, so creating it does nothing
     * beyond allocation.
     */
    public static final class Sentinel {
        /**
         * Ignores its marker argument and delegates to the private no-argument constructor.
         * Callers here pass null.
         */
        public Sentinel(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Empty body. Nothing is initialized because the class declares no fields.
         */
        private Sentinel() {
        }
    }

    /**
     * One-word theme, so toString matches getName.
     */
    public static final class Cyberpunk extends EditorTheme {
        public static final Cyberpunk INSTANCE = new Cyberpunk();

        private Cyberpunk() {
            super("Cyberpunk", "Cyberpunk", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Cyberpunk)) return false;
            Cyberpunk that = (Cyberpunk) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -1244947508;
        }

        @Override
        public String toString() {
            return "Cyberpunk";
        }
    }

    /**
     * Extends the name above with a second word. getName is "Cyberpunk Scarlet" and toString is
     * "CyberpunkScarlet".
     */
    public static final class CyberpunkScarlet extends EditorTheme {
        public static final CyberpunkScarlet INSTANCE = new CyberpunkScarlet();

        private CyberpunkScarlet() {
            super("Cyberpunk Scarlet", "Cyberpunk Scarlet", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            // A CyberpunkScarlet is not a Cyberpunk. The classes are unrelated apart from the
            // shared base, so Cyberpunk.INSTANCE.equals(CyberpunkScarlet.INSTANCE) is false.
            if (!(other instanceof CyberpunkScarlet)) return false;
            CyberpunkScarlet that = (CyberpunkScarlet) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 848371342;
        }

        @Override
        public String toString() {
            return "CyberpunkScarlet";
        }
    }

    /**
     * Two-word name stored with its space. toString yields "DefaultDark".
     */
    public static final class DefaultDark extends EditorTheme {
        public static final DefaultDark INSTANCE = new DefaultDark();

        private DefaultDark() {
            super("Default Dark", "Default Dark", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof DefaultDark)) return false;
            DefaultDark that = (DefaultDark) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 1230428471;
        }

        @Override
        public String toString() {
            return "DefaultDark";
        }
    }

    /**
     * Light counterpart of DefaultDark, with the same structure.
     */
    public static final class DefaultLight extends EditorTheme {
        public static final DefaultLight INSTANCE = new DefaultLight();

        private DefaultLight() {
            super("Default Light", "Default Light", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof DefaultLight)) return false;
            DefaultLight that = (DefaultLight) other;
            return true;
        }

        @Override
        public int hashCode() {
            // Fixed constant, consistent with the class-only equals above it.
            return -503807115;
        }

        @Override
        public String toString() {
            return "DefaultLight";
        }
    }

    /**
     * Three-word name. toString removes both spaces, giving "DiaDeMuertos".
     */
    public static final class DiaDeMuertos extends EditorTheme {
        public static final DiaDeMuertos INSTANCE = new DiaDeMuertos();

        private DiaDeMuertos() {
            super("Dia De Muertos", "Dia De Muertos", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof DiaDeMuertos)) return false;
            DiaDeMuertos that = (DiaDeMuertos) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -552684299;
        }

        @Override
        public String toString() {
            return "DiaDeMuertos";
        }
    }

    /**
     * One-word theme with identical name, label and toString.
     */
    public static final class Diwali extends EditorTheme {
        public static final Diwali INSTANCE = new Diwali();

        private Diwali() {
            super("Diwali", "Diwali", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Diwali)) return false;
            Diwali that = (Diwali) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -795081733;
        }

        @Override
        public String toString() {
            return "Diwali";
        }
    }

    /**
     * One-word theme. All three strings are "Dracula".
     */
    public static final class Dracula extends EditorTheme {
        public static final Dracula INSTANCE = new Dracula();

        private Dracula() {
            super("Dracula", "Dracula", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Dracula)) return false;
            Dracula that = (Dracula) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 1359683371;
        }

        @Override
        public String toString() {
            return "Dracula";
        }
    }

    /**
     * getName returns "Everforest Dark", and toString returns "EverforestDark".
     */
    public static final class EverforestDark extends EditorTheme {
        public static final EverforestDark INSTANCE = new EverforestDark();

        private EverforestDark() {
            super("Everforest Dark", "Everforest Dark", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof EverforestDark)) return false;
            EverforestDark that = (EverforestDark) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -1544102400;
        }

        @Override
        public String toString() {
            return "EverforestDark";
        }
    }

    /**
     * Light variant. Its equals rejects EverforestDark because the instanceof test names this
     * class only.
     */
    public static final class EverforestLight extends EditorTheme {
        public static final EverforestLight INSTANCE = new EverforestLight();

        private EverforestLight() {
            super("Everforest Light", "Everforest Light", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof EverforestLight)) return false;
            EverforestLight that = (EverforestLight) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -614918196;
        }

        @Override
        public String toString() {
            return "EverforestLight";
        }
    }

    /**
     * One-word theme, so toString equals the stored name.
     */
    public static final class Grass extends EditorTheme {
        public static final Grass INSTANCE = new Grass();

        private Grass() {
            super("Grass", "Grass", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Grass)) return false;
            Grass that = (Grass) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -853913689;
        }

        @Override
        public String toString() {
            return "Grass";
        }
    }

    /**
     * Two-word name. The space is kept in name and displayName but dropped by toString.
     */
    public static final class GruvboxDark extends EditorTheme {
        public static final GruvboxDark INSTANCE = new GruvboxDark();

        private GruvboxDark() {
            super("Gruvbox Dark", "Gruvbox Dark", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof GruvboxDark)) return false;
            GruvboxDark that = (GruvboxDark) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -1377087802;
        }

        @Override
        public String toString() {
            return "GruvboxDark";
        }
    }

    /**
     * Light counterpart of GruvboxDark, structured identically.
     */
    public static final class GruvboxLight extends EditorTheme {
        public static final GruvboxLight INSTANCE = new GruvboxLight();

        private GruvboxLight() {
            super("Gruvbox Light", "Gruvbox Light", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof GruvboxLight)) return false;
            GruvboxLight that = (GruvboxLight) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 267567046;
        }

        @Override
        public String toString() {
            return "GruvboxLight";
        }
    }

    /**
     * The first of three "Hacker" themes that differ only in the second word. Each is a separate
     * class, so none equals another.
     */
    public static final class HackerBlue extends EditorTheme {
        public static final HackerBlue INSTANCE = new HackerBlue();

        private HackerBlue() {
            super("Hacker Blue", "Hacker Blue", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof HackerBlue)) return false;
            HackerBlue that = (HackerBlue) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 1909011895;
        }

        @Override
        public String toString() {
            return "HackerBlue";
        }
    }

    /**
     * Second of the three "Hacker" themes, structured the same way.
     */
    public static final class HackerGreen extends EditorTheme {
        public static final HackerGreen INSTANCE = new HackerGreen();

        private HackerGreen() {
            super("Hacker Green", "Hacker Green", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof HackerGreen)) return false;
            HackerGreen that = (HackerGreen) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -945392314;
        }

        @Override
        public String toString() {
            return "HackerGreen";
        }
    }

    /**
     * Third of the three. Its hash constant is unique among the three.
     */
    public static final class HackerRed extends EditorTheme {
        public static final HackerRed INSTANCE = new HackerRed();

        private HackerRed() {
            super("Hacker Red", "Hacker Red", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof HackerRed)) return false;
            HackerRed that = (HackerRed) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 477238164;
        }

        @Override
        public String toString() {
            return "HackerRed";
        }
    }

    /**
     * One-word theme with identical name, label and toString.
     */
    public static final class Halloween extends EditorTheme {
        public static final Halloween INSTANCE = new Halloween();

        private Halloween() {
            super("Halloween", "Halloween", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Halloween)) return false;
            Halloween that = (Halloween) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -87131714;
        }

        @Override
        public String toString() {
            return "Halloween";
        }
    }

    /**
     * One-word theme. All three strings are "Homebrew".
     */
    public static final class Homebrew extends EditorTheme {
        public static final Homebrew INSTANCE = new Homebrew();

        private Homebrew() {
            super("Homebrew", "Homebrew", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Homebrew)) return false;
            Homebrew that = (Homebrew) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -440888624;
        }

        @Override
        public String toString() {
            return "Homebrew";
        }
    }

    /**
     * The first of three "Kanagawa" themes. Each stores "Kanagawa <word>" as both name and label.
     */
    public static final class KanagawaDragon extends EditorTheme {
        public static final KanagawaDragon INSTANCE = new KanagawaDragon();

        private KanagawaDragon() {
            super("Kanagawa Dragon", "Kanagawa Dragon", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof KanagawaDragon)) return false;
            KanagawaDragon that = (KanagawaDragon) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 2089722831;
        }

        @Override
        public String toString() {
            return "KanagawaDragon";
        }
    }

    /**
     * Second "Kanagawa" theme. getName includes the space, and toString is "KanagawaLotus".
     */
    public static final class KanagawaLotus extends EditorTheme {
        public static final KanagawaLotus INSTANCE = new KanagawaLotus();

        private KanagawaLotus() {
            super("Kanagawa Lotus", "Kanagawa Lotus", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof KanagawaLotus)) return false;
            KanagawaLotus that = (KanagawaLotus) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 767464563;
        }

        @Override
        public String toString() {
            return "KanagawaLotus";
        }
    }

    /**
     * Third "Kanagawa" theme, with the same pattern.
     */
    public static final class KanagawaWave extends EditorTheme {
        public static final KanagawaWave INSTANCE = new KanagawaWave();

        private KanagawaWave() {
            super("Kanagawa Wave", "Kanagawa Wave", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof KanagawaWave)) return false;
            KanagawaWave that = (KanagawaWave) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -1776044107;
        }

        @Override
        public String toString() {
            return "KanagawaWave";
        }
    }

    /**
     * getName returns "Light Owl". NightOwl further down is a separate class and never equals this
     * one.
     */
    public static final class LightOwl extends EditorTheme {
        public static final LightOwl INSTANCE = new LightOwl();

        private LightOwl() {
            super("Light Owl", "Light Owl", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof LightOwl)) return false;
            LightOwl that = (LightOwl) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 1036829437;
        }

        @Override
        public String toString() {
            return "LightOwl";
        }
    }

    /**
     * getName returns "Man Page" with a space, and toString returns "ManPage".
     */
    public static final class ManPage extends EditorTheme {
        public static final ManPage INSTANCE = new ManPage();

        private ManPage() {
            super("Man Page", "Man Page", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof ManPage)) return false;
            ManPage that = (ManPage) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 282006714;
        }

        @Override
        public String toString() {
            return "ManPage";
        }
    }

    /**
     * One-word theme, so toString equals the stored name.
     */
    public static final class Manhattan extends EditorTheme {
        public static final Manhattan INSTANCE = new Manhattan();

        private Manhattan() {
            super("Manhattan", "Manhattan", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Manhattan)) return false;
            Manhattan that = (Manhattan) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 1113016945;
        }

        @Override
        public String toString() {
            return "Manhattan";
        }
    }

    /**
     * Two-word name. toString yields "MaterialDark".
     */
    public static final class MaterialDark extends EditorTheme {
        public static final MaterialDark INSTANCE = new MaterialDark();

        private MaterialDark() {
            super("Material Dark", "Material Dark", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof MaterialDark)) return false;
            MaterialDark that = (MaterialDark) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -1455952340;
        }

        @Override
        public String toString() {
            return "MaterialDark";
        }
    }

    /**
     * Light counterpart of MaterialDark.
     */
    public static final class MaterialLight extends EditorTheme {
        public static final MaterialLight INSTANCE = new MaterialLight();

        private MaterialLight() {
            super("Material Light", "Material Light", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof MaterialLight)) return false;
            MaterialLight that = (MaterialLight) other;
            return true;
        }

        @Override
        public int hashCode() {
            // Positive constant close to the int maximum. Any int is valid here.
            return 2117733664;
        }

        @Override
        public String toString() {
            return "MaterialLight";
        }
    }

    /**
     * One-word theme with identical strings.
     */
    public static final class Monokai extends EditorTheme {
        public static final Monokai INSTANCE = new Monokai();

        private Monokai() {
            super("Monokai", "Monokai", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Monokai)) return false;
            Monokai that = (Monokai) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 683747777;
        }

        @Override
        public String toString() {
            return "Monokai";
        }
    }

    /**
     * One-word theme. All three strings are "Movember".
     */
    public static final class Movember extends EditorTheme {
        public static final Movember INSTANCE = new Movember();

        private Movember() {
            super("Movember", "Movember", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Movember)) return false;
            Movember that = (Movember) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -58796862;
        }

        @Override
        public String toString() {
            return "Movember";
        }
    }

    /**
     * Counterpart of LightOwl, built the same way with its own INSTANCE.
     */
    public static final class NightOwl extends EditorTheme {
        public static final NightOwl INSTANCE = new NightOwl();

        private NightOwl() {
            super("Night Owl", "Night Owl", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof NightOwl)) return false;
            NightOwl that = (NightOwl) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 227482811;
        }

        @Override
        public String toString() {
            return "NightOwl";
        }
    }

    /**
     * getName "Nord Dark", toString "NordDark".
     */
    public static final class NordDark extends EditorTheme {
        public static final NordDark INSTANCE = new NordDark();

        private NordDark() {
            super("Nord Dark", "Nord Dark", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof NordDark)) return false;
            NordDark that = (NordDark) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 1567351352;
        }

        @Override
        public String toString() {
            return "NordDark";
        }
    }

    /**
     * Light counterpart of NordDark.
     */
    public static final class NordLight extends EditorTheme {
        public static final NordLight INSTANCE = new NordLight();

        private NordLight() {
            super("Nord Light", "Nord Light", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof NordLight)) return false;
            NordLight that = (NordLight) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 1350867604;
        }

        @Override
        public String toString() {
            return "NordLight";
        }
    }

    /**
     * One-word theme with identical name, label and toString.
     */
    public static final class Novel extends EditorTheme {
        public static final Novel INSTANCE = new Novel();

        private Novel() {
            super("Novel", "Novel", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Novel)) return false;
            Novel that = (Novel) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -847518675;
        }

        @Override
        public String toString() {
            return "Novel";
        }
    }

    /**
     * One-word theme, so toString matches getName.
     */
    public static final class Ocean extends EditorTheme {
        public static final Ocean INSTANCE = new Ocean();

        private Ocean() {
            super("Ocean", "Ocean", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Ocean)) return false;
            Ocean that = (Ocean) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -846969105;
        }

        @Override
        public String toString() {
            return "Ocean";
        }
    }

    /**
     * Two-word theme whose stored name keeps the space.
     */
    public static final class OctocatDark extends EditorTheme {
        public static final OctocatDark INSTANCE = new OctocatDark();

        private OctocatDark() {
            super("Octocat Dark", "Octocat Dark", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof OctocatDark)) return false;
            OctocatDark that = (OctocatDark) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -1239376018;
        }

        @Override
        public String toString() {
            return "OctocatDark";
        }
    }

    /**
     * Light counterpart of the theme above, with the same structure.
     */
    public static final class OctocatLight extends EditorTheme {
        public static final OctocatLight INSTANCE = new OctocatLight();

        private OctocatLight() {
            super("Octocat Light", "Octocat Light", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof OctocatLight)) return false;
            OctocatLight that = (OctocatLight) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 241665054;
        }

        @Override
        public String toString() {
            return "OctocatLight";
        }
    }

    /**
     * Here toString does more than drop a space. The stored name is "1984 Dark", while toString
     * returns "Orwell1984Dark", so the two strings share only part of their text.
     */
    public static final class Orwell1984Dark extends EditorTheme {
        public static final Orwell1984Dark INSTANCE = new Orwell1984Dark();

        private Orwell1984Dark() {
            // The name begins with digits. Code that sorts or matches on getName sees "1984 Dark",
            // not the class-style identifier.
            super("1984 Dark", "1984 Dark", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Orwell1984Dark)) return false;
            Orwell1984Dark that = (Orwell1984Dark) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -730977766;
        }

        @Override
        public String toString() {
            return "Orwell1984Dark";
        }
    }

    /**
     * Light counterpart. Its name is "1984 Light", and toString returns "Orwell1984Light".
     */
    public static final class Orwell1984Light extends EditorTheme {
        public static final Orwell1984Light INSTANCE = new Orwell1984Light();

        private Orwell1984Light() {
            super("1984 Light", "1984 Light", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Orwell1984Light)) return false;
            Orwell1984Light that = (Orwell1984Light) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -1177858318;
        }

        @Override
        public String toString() {
            return "Orwell1984Light";
        }
    }

    /**
     * Two-word name. toString yields "PeachFresh".
     */
    public static final class PeachFresh extends EditorTheme {
        public static final PeachFresh INSTANCE = new PeachFresh();

        private PeachFresh() {
            super("Peach Fresh", "Peach Fresh", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof PeachFresh)) return false;
            PeachFresh that = (PeachFresh) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -252019220;
        }

        @Override
        public String toString() {
            return "PeachFresh";
        }
    }

    /**
     * getName gives "Plastic World", and toString gives "PlasticWorld".
     */
    public static final class PlasticWorld extends EditorTheme {
        public static final PlasticWorld INSTANCE = new PlasticWorld();

        private PlasticWorld() {
            super("Plastic World", "Plastic World", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof PlasticWorld)) return false;
            PlasticWorld that = (PlasticWorld) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -226287167;
        }

        @Override
        public String toString() {
            return "PlasticWorld";
        }
    }

    /**
     * The shortest name here. All three strings are "Pro".
     */
    public static final class Pro extends EditorTheme {
        public static final Pro INSTANCE = new Pro();

        private Pro() {
            super("Pro", "Pro", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Pro)) return false;
            Pro that = (Pro) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -881325858;
        }

        @Override
        public String toString() {
            return "Pro";
        }
    }

    /**
     * Two-word name with the space kept in both stored strings.
     */
    public static final class RedSands extends EditorTheme {
        public static final RedSands INSTANCE = new RedSands();

        private RedSands() {
            super("Red Sands", "Red Sands", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof RedSands)) return false;
            RedSands that = (RedSands) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -752076083;
        }

        @Override
        public String toString() {
            return "RedSands";
        }
    }

    /**
     * Day variant of a pair. RomaniaNight below is a separate class, so the two never compare
     * equal.
     */
    public static final class RomaniaDay extends EditorTheme {
        public static final RomaniaDay INSTANCE = new RomaniaDay();

        private RomaniaDay() {
            super("Romania Day", "Romania Day", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof RomaniaDay)) return false;
            RomaniaDay that = (RomaniaDay) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 622685238;
        }

        @Override
        public String toString() {
            return "RomaniaDay";
        }
    }

    /**
     * Night variant. getName is "Romania Night".
     */
    public static final class RomaniaNight extends EditorTheme {
        public static final RomaniaNight INSTANCE = new RomaniaNight();

        private RomaniaNight() {
            super("Romania Night", "Romania Night", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof RomaniaNight)) return false;
            RomaniaNight that = (RomaniaNight) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 1409519154;
        }

        @Override
        public String toString() {
            return "RomaniaNight";
        }
    }

    /**
     * One of three themes whose two strings differ. name is plain "Rose Pine", while displayName
     * is "Rosé Pine" with an accented e.
     */
    public static final class RosePine extends EditorTheme {
        public static final RosePine INSTANCE = new RosePine();

        private RosePine() {
            // name and displayName are intentionally different literals here. Comparing
            // user-visible text against getName would fail for this theme.
            super("Rose Pine", "Ros\u00e9 Pine", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof RosePine)) return false;
            RosePine that = (RosePine) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -21424178;
        }

        @Override
        public String toString() {
            return "RosePine";
        }
    }

    /**
     * Same split as RosePine: getName "Rose Pine Dawn", getDisplayName "Rosé Pine Dawn", toString
     * "RosePineDawn".
     */
    public static final class RosePineDawn extends EditorTheme {
        public static final RosePineDawn INSTANCE = new RosePineDawn();

        private RosePineDawn() {
            super("Rose Pine Dawn", "Ros\u00e9 Pine Dawn", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof RosePineDawn)) return false;
            RosePineDawn that = (RosePineDawn) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 1238164738;
        }

        @Override
        public String toString() {
            return "RosePineDawn";
        }
    }

    /**
     * Third Rose Pine variant, with the same accented label and plain name.
     */
    public static final class RosePineMoon extends EditorTheme {
        public static final RosePineMoon INSTANCE = new RosePineMoon();

        private RosePineMoon() {
            super("Rose Pine Moon", "Ros\u00e9 Pine Moon", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof RosePineMoon)) return false;
            RosePineMoon that = (RosePineMoon) other;
            return true;
        }

        @Override
        public int hashCode() {
            // Close to RosePineDawn's constant but distinct, so the two hash differently.
            return 1238446063;
        }

        @Override
        public String toString() {
            return "RosePineMoon";
        }
    }

    /**
     * Two-word theme. toString yields "SilverAerogel".
     */
    public static final class SilverAerogel extends EditorTheme {
        public static final SilverAerogel INSTANCE = new SilverAerogel();

        private SilverAerogel() {
            super("Silver Aerogel", "Silver Aerogel", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof SilverAerogel)) return false;
            SilverAerogel that = (SilverAerogel) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 1566973809;
        }

        @Override
        public String toString() {
            return "SilverAerogel";
        }
    }

    /**
     * getName "Solarized Dark", toString "SolarizedDark".
     */
    public static final class SolarizedDark extends EditorTheme {
        public static final SolarizedDark INSTANCE = new SolarizedDark();

        private SolarizedDark() {
            super("Solarized Dark", "Solarized Dark", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof SolarizedDark)) return false;
            SolarizedDark that = (SolarizedDark) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 679677656;
        }

        @Override
        public String toString() {
            return "SolarizedDark";
        }
    }

    /**
     * Light counterpart of SolarizedDark.
     */
    public static final class SolarizedLight extends EditorTheme {
        public static final SolarizedLight INSTANCE = new SolarizedLight();

        private SolarizedLight() {
            super("Solarized Light", "Solarized Light", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof SolarizedLight)) return false;
            SolarizedLight that = (SolarizedLight) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -397213196;
        }

        @Override
        public String toString() {
            return "SolarizedLight";
        }
    }

    /**
     * Two-word name with the space kept in name and displayName.
     */
    public static final class StudioDark extends EditorTheme {
        public static final StudioDark INSTANCE = new StudioDark();

        private StudioDark() {
            super("Studio Dark", "Studio Dark", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof StudioDark)) return false;
            StudioDark that = (StudioDark) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -296222686;
        }

        @Override
        public String toString() {
            return "StudioDark";
        }
    }

    /**
     * Light counterpart of StudioDark, structured identically.
     */
    public static final class StudioLight extends EditorTheme {
        public static final StudioLight INSTANCE = new StudioLight();

        private StudioLight() {
            super("Studio Light", "Studio Light", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof StudioLight)) return false;
            StudioLight that = (StudioLight) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -585352726;
        }

        @Override
        public String toString() {
            return "StudioLight";
        }
    }

    /**
     * Day half of a pair. getName is "Tokyo Day".
     */
    public static final class TokyoDay extends EditorTheme {
        public static final TokyoDay INSTANCE = new TokyoDay();

        private TokyoDay() {
            super("Tokyo Day", "Tokyo Day", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof TokyoDay)) return false;
            TokyoDay that = (TokyoDay) other;
            return true;
        }

        @Override
        public int hashCode() {
            return -1040446011;
        }

        @Override
        public String toString() {
            return "TokyoDay";
        }
    }

    /**
     * Night half. It is a separate class from TokyoDay, so equals between them returns false.
     */
    public static final class TokyoNight extends EditorTheme {
        public static final TokyoNight INSTANCE = new TokyoNight();

        private TokyoNight() {
            super("Tokyo Night", "Tokyo Night", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof TokyoNight)) return false;
            TokyoNight that = (TokyoNight) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 868222977;
        }

        @Override
        public String toString() {
            return "TokyoNight";
        }
    }

    /**
     * Two-word theme. toString yields "WinterDay".
     */
    public static final class WinterDay extends EditorTheme {
        public static final WinterDay INSTANCE = new WinterDay();

        private WinterDay() {
            super("Winter Day", "Winter Day", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof WinterDay)) return false;
            WinterDay that = (WinterDay) other;
            return true;
        }

        @Override
        public int hashCode() {
            return 1623060488;
        }

        @Override
        public String toString() {
            return "WinterDay";
        }
    }

    /**
     * The last theme, built like the rest: a private constructor, one INSTANCE, class-only equals
     * and a fixed hash.
     */
    public static final class WinterNight extends EditorTheme {
        public static final WinterNight INSTANCE = new WinterNight();

        private WinterNight() {
            super("Winter Night", "Winter Night", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof WinterNight)) return false;
            WinterNight that = (WinterNight) other;
            return true;
        }

        @Override
        public int hashCode() {
            // Fixed constant, consistent with the class-only equals above it.
            return 697460100;
        }

        @Override
        public String toString() {
            // Returns the space-free identifier. getName still returns "Winter Night".
            return "WinterNight";
        }
    }
}
