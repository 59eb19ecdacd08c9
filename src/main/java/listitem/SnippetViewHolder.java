/*
 * Binds a snippet row in a list: the title, an optional footer with the script, search
 * highlighting and a fixed snippet icon. Companion.formatScript turns the snippet's stored script
 * structure into styled text, wrapping each variable in padding and a rounded-background span.
 * bind uses that text in place of the raw script when it exists. setSearchWords stores the words
 * that bind highlights later, so it has to be called before binding for the words to show.
 */
package listitem;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import databinding.SnippetItemBinding;
import app.quaviria.InteractListener;
import hostmenu.SearchHighlighter;
import app.snippet.target.KeyContainers;
import app.ui.holders.BaseItemHolder;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.interactors.snippets.SnippetScriptInteractor;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.snippet.SnippetScriptStructure;
import com.server.auditor.ssh.client.models.snippet.SnippetScriptType;
import com.server.auditor.ssh.client.widget.textview.TextRoundedBgAnnotation;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class SnippetViewHolder extends BaseItemHolder {
    public static final Companion Companion;
    public static final int MAX_LINES;
    private final SnippetItemBinding binding;
    /**
     * Starts empty, which makes bind skip highlighting until setSearchWords supplies words.
     */
    private String[] searchWords = new String[0];

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns null when parsing gives null or an empty list, which lets bind fall back to the
         * raw title or script.
         */
        public final Editable formatScript(SnippetItem snippetItem) {
            Intrinsics.checkNotNullParameter(snippetItem, "<this>");
            // A new interactor is built on each call, so every bind parses the structure again.
            List structures = new SnippetScriptInteractor(TermiusStorage.getInstance()).parseScriptStructure(snippetItem.getScriptStructure());
            if (structures == null || structures.isEmpty()) {
                return null;
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            Iterator it = structures.iterator();
            while (it.hasNext()) {
                SnippetScriptStructure snippetScriptStructure = (SnippetScriptStructure) it.next();
                if (snippetScriptStructure.getType() == SnippetScriptType.VARIABLE) {
                    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                    // Pads each variable with two non-breaking spaces on each side, e.g. "host"
                    // becomes an 8-character piece; non-breaking spaces keep the padding on the
                    // same line as the variable.
                    String format = String.format("\u00a0\u00a0%s\u00a0\u00a0", Arrays.copyOf(new Object[]{snippetScriptStructure.getContent()}, 1));
                    Intrinsics.checkNotNullExpressionValue(format, "format(...)");
                    spannableStringBuilder.append(format);
                    // The span covers just the piece appended above: with 5 characters already
                    // present and an 8-character piece, it runs from 13 - 8 = 5 to 13. Flag 33 is
                    // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is not
                    // styled.
                    spannableStringBuilder.setSpan(new TextRoundedBgAnnotation(), spannableStringBuilder.length() - format.length(), spannableStringBuilder.length(), 33);
                } else {
                    spannableStringBuilder.append((CharSequence) snippetScriptStructure.getContent());
                }
            }
            return spannableStringBuilder;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        Companion companion = new Companion(null);
        Companion = companion;
        MAX_LINES = 8;
    }

    public SnippetViewHolder(SnippetItemBinding binding, InteractListener interactListener, View.OnDragListener onDragListener) {
        super(binding.getRoot(), interactListener);
        Intrinsics.checkNotNullParameter(binding, "binding");
        Intrinsics.checkNotNullParameter(interactListener, "onItemInteractListener");
        Intrinsics.checkNotNullParameter(onDragListener, "onItemDragListener");
        this.binding = binding;
        // Drag events on the whole row go to the listener passed in, which is set once per holder.
        binding.getRoot().setOnDragListener(onDragListener);
    }

    @Override
    public void bindContent(Object item, boolean z) {
        bind((KeyContainers.KeyEntry) item, z);
    }

    /**
     * Stores the array itself. It affects only later binds, so rows already on screen keep their
     * old highlighting until they are bound again.
     */
    public final void setSearchWords(String[] searchWords) {
        Intrinsics.checkNotNullParameter(searchWords, "<set-?>");
        this.searchWords = searchWords;
    }

    protected void bind(KeyContainers.KeyEntry item, boolean z) {
        Intrinsics.checkNotNullParameter(item, "item");
        SnippetItem snippetItem = item.snippet;
        CharSequence title = snippetItem.getTitle();
        CharSequence script = snippetItem.getScript();
        snippetItem.isShared();
        Companion companion = Companion;
        Intrinsics.checkNotNull(snippetItem);
        Editable editable = companion.formatScript(snippetItem);
        // A title equal to the script means a single line: the formatted script, or the title when
        // formatting gave null, goes in the title and the footer is hidden.
        if (Intrinsics.areEqual(title, script)) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(editable != null ? editable : title);
            String[] words = this.searchWords;
            if (!(words.length == 0)) {
                spannableStringBuilder = SearchHighlighter.highlight(words, spannableStringBuilder);
            }
            this.binding.title.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
            View footerText = this.binding.footerText;
            Intrinsics.checkNotNullExpressionValue(footerText, "footerText");
            footerText.setVisibility(View.GONE);
        } else {
            // Otherwise only the title is highlighted; the footer shows the formatted script, or
            // the raw script, without search highlighting.
            SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(title);
            String[] words2 = this.searchWords;
            if (words2.length != 0) {
                spannableStringBuilder2 = SearchHighlighter.highlight(words2, spannableStringBuilder2);
            }
            this.binding.title.setText(spannableStringBuilder2);
            this.binding.footerText.setText(editable != null ? editable : script, TextView.BufferType.SPANNABLE);
            View footerText2 = this.binding.footerText;
            Intrinsics.checkNotNullExpressionValue(footerText2, "footerText");
            footerText2.setVisibility(View.VISIBLE);
        }
        this.binding.iconContainer.getIconView().setImageResource(R.drawable.ic_snippet_oval);
    }
}
