/*
 * Loads terminal colour schemes from JSON assets named after each editor theme, and turns them
 * into TerminalColorScheme objects with parsed colour ints. A static ordered set lists the themes.
 * One lazily created instance, obtained through Companion.getInstance, reads every asset in its
 * constructor, and any theme whose asset fails to read or decode is skipped. findTheme looks a
 * scheme up by name and falls back to a built-in dark scheme held in a static field. Colour
 * strings go through Color.parseColor, and the selection colour is first reordered from a
 * trailing-alpha form.
 */
package app.terminal2;

import android.content.Context;
import android.graphics.Color;

import com.server.auditor.ssh.client.models.TerminalScheme;

import app.di.ServiceLocator;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.json.Json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

import kotlin.text.Charsets;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class TerminalThemeManager {

    public static final int paletteSize = 8;
    /**
     * Ordered set of EditorTheme values; loading walks it in this order, so the loaded themes keep
     * the same order.
     */
    private static final LinkedHashSet schemes;
    private static final TerminalScheme defaultScheme;
    /**
     * Held statically, so every getInstance call after the first returns the same manager whatever
     * context is passed.
     */
    private static TerminalThemeManager instance;
    public static final Companion Companion = new Companion(null);
    private final Context context;
    /**
     * Converted schemes in theme order, filled once by the constructor.
     */
    private final LinkedHashSet themes;

    /**
     * Delegates to the private constructor so the Companion can create the instance.
     */
    public TerminalThemeManager(Context context, DefaultConstructorMarker defaultConstructorMarker) {
        this(context);
    }

    static {
        EditorTheme[] editorThemeArr = {EditorTheme.DefaultDark.INSTANCE, EditorTheme.DefaultLight.INSTANCE, EditorTheme.KanagawaWave.INSTANCE, EditorTheme.KanagawaDragon.INSTANCE, EditorTheme.KanagawaLotus.INSTANCE, EditorTheme.HackerBlue.INSTANCE, EditorTheme.HackerGreen.INSTANCE, EditorTheme.HackerRed.INSTANCE, EditorTheme.EverforestDark.INSTANCE, EditorTheme.EverforestLight.INSTANCE, EditorTheme.NightOwl.INSTANCE, EditorTheme.LightOwl.INSTANCE, EditorTheme.Aura.INSTANCE, EditorTheme.RosePine.INSTANCE, EditorTheme.RosePineDawn.INSTANCE, EditorTheme.RosePineMoon.INSTANCE, EditorTheme.Cobalt2.INSTANCE, EditorTheme.OctocatDark.INSTANCE, EditorTheme.OctocatLight.INSTANCE, EditorTheme.AyuDark.INSTANCE, EditorTheme.AyuLight.INSTANCE, EditorTheme.Cyberpunk.INSTANCE, EditorTheme.CyberpunkScarlet.INSTANCE, EditorTheme.RomaniaNight.INSTANCE, EditorTheme.RomaniaDay.INSTANCE, EditorTheme.Aubergine.INSTANCE, EditorTheme.PeachFresh.INSTANCE, EditorTheme.Orwell1984Dark.INSTANCE, EditorTheme.Orwell1984Light.INSTANCE, EditorTheme.WinterNight.INSTANCE, EditorTheme.WinterDay.INSTANCE, EditorTheme.TokyoNight.INSTANCE, EditorTheme.TokyoDay.INSTANCE, EditorTheme.CatppuccinLatte.INSTANCE, EditorTheme.CatppuccinMocha.INSTANCE, EditorTheme.Diwali.INSTANCE, EditorTheme.Movember.INSTANCE, EditorTheme.AtomOneDark.INSTANCE, EditorTheme.AtomOneLight.INSTANCE, EditorTheme.Halloween.INSTANCE, EditorTheme.DiaDeMuertos.INSTANCE, EditorTheme.GruvboxDark.INSTANCE, EditorTheme.GruvboxLight.INSTANCE, EditorTheme.MaterialDark.INSTANCE, EditorTheme.MaterialLight.INSTANCE, EditorTheme.Manhattan.INSTANCE, EditorTheme.PlasticWorld.INSTANCE, EditorTheme.Basic.INSTANCE, EditorTheme.Homebrew.INSTANCE, EditorTheme.Grass.INSTANCE, EditorTheme.ManPage.INSTANCE, EditorTheme.Novel.INSTANCE, EditorTheme.Ocean.INSTANCE, EditorTheme.Pro.INSTANCE, EditorTheme.RedSands.INSTANCE, EditorTheme.SolarizedDark.INSTANCE, EditorTheme.SolarizedLight.INSTANCE, EditorTheme.SilverAerogel.INSTANCE, EditorTheme.Dracula.INSTANCE, EditorTheme.Monokai.INSTANCE, EditorTheme.NordLight.INSTANCE, EditorTheme.NordDark.INSTANCE};
        // linkedSetOf keeps the array order and drops any repeated entries.
        LinkedHashSet allThemes = SetsKt.linkedSetOf(editorThemeArr);
        schemes = allThemes;
        // Built from fixed strings rather than from an asset, so findTheme still has a fallback
        // when no asset loads.
        defaultScheme = new TerminalScheme(EditorTheme.DefaultDark.INSTANCE.getDisplayName(), CollectionsKt.listOf("#343851", "#f24e50", "#008463", "#eca855", "#08639f", "#c13282", "#2091f6", "#e2e3e8", "#8d91a5", "#ff7375", "#3ed7be", "#fdc47d", "#6ba0c3", "#ff7dc5", "#44a7ff", "#ffffff"), "#141729", "#21b568", "#21b568", "#21b56880");
    }

    public static final TerminalScheme getDefaultScheme() {
        return defaultScheme;
    }

    public static final TerminalThemeManager currentInstance() {
        return instance;
    }

    public static final void setInstance(TerminalThemeManager manager) {
        instance = manager;
    }


    // Turns a #RRGGBBAA color into the #AARRGGBB form that Color.parseColor expects
    private final String normalizeColor(String str) {
        // Only a nine-character string starting with '#' is reordered; six-digit colours and any
        // other form pass through unchanged. For example, "#21b56880" becomes "#8021b568".
        if (str.length() != 9 || str.charAt(0) != '#') {
            return str;
        }
        String substring = str.substring(1, 3);
        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        String substring2 = str.substring(3, 5);
        Intrinsics.checkNotNullExpressionValue(substring2, "substring(...)");
        String substring3 = str.substring(5, 7);
        Intrinsics.checkNotNullExpressionValue(substring3, "substring(...)");
        String substring4 = str.substring(7, 9);
        Intrinsics.checkNotNullExpressionValue(substring4, "substring(...)");
        return "#" + substring4 + substring + substring2 + substring3;
    }

    public static final TerminalThemeManager getInstance(Context context) {
        return Companion.getInstance(context);
    }

    /** The manager of the running application, for callers that have no context at hand. */
    public static final TerminalThemeManager getInstance() {
        return getInstance(com.server.auditor.ssh.client.app.TermiusApplication.getInstance());
    }

    /** The name of the scheme used when none is chosen. */
    public final String getDefaultColorSchemeName() {
        return defaultScheme.getName();
    }

    /**
     * Works in two passes: first every theme's asset is read and failures are dropped, then each
     * remaining scheme is converted to colour ints.
     */
    private final LinkedHashSet loadSchemes() {
        Iterable allThemes = schemes;
        ArrayList loaded = new ArrayList();
        for (Object element : allThemes) {
            TerminalScheme scheme = loadScheme((EditorTheme) element);
            if (scheme != null) {
                loaded.add(scheme);
            }
        }
        // collectionSizeOrDefault gives the list's size, which is used here as the initial
        // capacity.
        Collection converted = new ArrayList(CollectionsKt.collectionSizeOrDefault(loaded, 10));
        for (Object item : loaded) {
            // An exception during conversion, such as from an unparsable colour, propagates out of
            // the constructor instead of skipping the theme.
            converted.add(toTerminalTheme((TerminalScheme) item));
        }
        return new LinkedHashSet(converted);
    }

    private final TerminalScheme loadScheme(EditorTheme theme) {
        try {
            // The asset path is built from the theme name, e.g. terminal_schemes/<name>.json.
            InputStream inputStream = this.context.getAssets().open("terminal_schemes/" + theme.getName() + ".json");
            Intrinsics.checkNotNullExpressionValue(inputStream, "open(...)");
            Reader streamReader = new InputStreamReader(inputStream, Charsets.UTF_8);
            BufferedReader bufferedReader = streamReader instanceof BufferedReader ? (BufferedReader) streamReader : new BufferedReader(streamReader, 8192);
            String text;
            try {
                text = TextStreamsKt.readText(bufferedReader);
            } catch (Throwable error) {
                // closeFinally closes the reader and adds any failure from close to the read error
                // before that error is rethrown.
                CloseableKt.closeFinally(bufferedReader, error);
                throw error;
            }
            // On a successful read the reader is closed with no pending error.
            CloseableKt.closeFinally(bufferedReader, null);
            Json json = ServiceLocator.INSTANCE.getJson();
            json.getSerializersModule();
            // decodeFromString reports malformed JSON with a SerializationException, which is an
            // IllegalArgumentException and is therefore caught below.
            return json.decodeFromString(TerminalScheme.Companion.serializer(), text);
        } catch (IOException | IllegalArgumentException | NullPointerException e) {
            // A null result tells loadSchemes to leave this theme out.
            return null;
        }
    }

    public final TerminalColorScheme toTerminalTheme(TerminalScheme terminalScheme) {
        Intrinsics.checkNotNullParameter(terminalScheme, "terminalScheme");
        // Needs at least 16 palette entries. Entries are passed in pairs, index i followed by i +
        // 8, giving the order 0, 8, 1, 9 and so on up to 7, 15. Only the selection colour is
        // normalized, and the cursor colour fills the last two arguments.
        return new TerminalColorScheme(terminalScheme.getName(), Color.parseColor(terminalScheme.getBackgroundColor()), Color.parseColor(normalizeColor(terminalScheme.getSelectionColor())), Color.parseColor(terminalScheme.getForegroundColor()), Color.parseColor(terminalScheme.getColors().get(0)), Color.parseColor(terminalScheme.getColors().get(8)), Color.parseColor(terminalScheme.getColors().get(1)), Color.parseColor(terminalScheme.getColors().get(9)), Color.parseColor(terminalScheme.getColors().get(2)), Color.parseColor(terminalScheme.getColors().get(10)), Color.parseColor(terminalScheme.getColors().get(3)), Color.parseColor(terminalScheme.getColors().get(11)), Color.parseColor(terminalScheme.getColors().get(4)), Color.parseColor(terminalScheme.getColors().get(12)), Color.parseColor(terminalScheme.getColors().get(5)), Color.parseColor(terminalScheme.getColors().get(13)), Color.parseColor(terminalScheme.getColors().get(6)), Color.parseColor(terminalScheme.getColors().get(14)), Color.parseColor(terminalScheme.getColors().get(7)), Color.parseColor(terminalScheme.getColors().get(15)), Color.parseColor(terminalScheme.getCursorColor()), Color.parseColor(terminalScheme.getCursorColor()));
    }

    public final TerminalColorScheme findTheme(String name) {
        Object found;
        Iterator iterator = this.themes.iterator();
        // Linear scan that stops at the first scheme whose name matches; areEqual treats two nulls
        // as equal.
        while (true) {
            if (iterator.hasNext()) {
                Object element = iterator.next();
                if (Intrinsics.areEqual(((TerminalColorScheme) element).getName(), name)) {
                    found = element;
                    break;
                }
            } else {
                found = null;
                break;
            }
        }
        TerminalColorScheme terminalColorScheme = (TerminalColorScheme) found;
        // On a miss the default scheme is converted again, so each miss returns a new object.
        return terminalColorScheme == null ? toTerminalTheme(defaultScheme) : terminalColorScheme;
    }

    public final LinkedHashSet getThemes() {
        // Returns the live set, not a copy.
        return this.themes;
    }

    private TerminalThemeManager(Context context) {
        this.context = context;
        // Every asset is read and parsed here, on the thread that first calls getInstance.
        this.themes = loadSchemes();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker dc) {
            this();
        }

        public final TerminalScheme getDefaultScheme() {
            return TerminalThemeManager.getDefaultScheme();
        }

        public final TerminalThemeManager getInstance(Context context) {
            // A null context throws here, before any instance is created.
            Intrinsics.checkNotNullParameter(context, "context");

            // Creates the instance only on the first call; later calls ignore their context.
            if (TerminalThemeManager.currentInstance() == null) {
                TerminalThemeManager.setInstance(new TerminalThemeManager(context, null));
            }
            TerminalThemeManager manager = TerminalThemeManager.currentInstance();
            if (manager == null) {
                // This call throws, so the return below is only reached with a non-null manager.
                Intrinsics.throwUninitializedPropertyAccessException("INSTANCE");
            }

            return manager;
        }
    }
}
