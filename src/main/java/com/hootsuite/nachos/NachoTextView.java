/*
 * Turns dropdown picks into chips in a multi-select text field. The framework's completion first
 * calls convertSelectionToString, which saves the picked item in pickedItem, and then replaceText,
 * which takes that item and swaps the text from the token start to the cursor for a
 * delimiter-wrapped ChipSpan built by the shared SpanChipTokenizer. The same tokenizer bounds the
 * text the dropdown filters on, lists the chips for getAllChips and builds them in
 * setTextWithChips. A ChipRemover watcher notes the chips an edit cuts into before the change and
 * deletes what is left of them after it, using removingChips to ignore its own deletions.
 */
package com.hootsuite.nachos;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import com.hootsuite.nachos.chip.Chip;
import com.hootsuite.nachos.chip.ChipInfo;
import com.hootsuite.nachos.chip.ChipSpan;
import com.hootsuite.nachos.tokenizer.SpanChipTokenizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Text field whose dropdown picks become chips. A picked item replaces the text typed before the
 * cursor with a chip ({@link ChipSpan}) showing the item's text and carrying the item as its data. Text
 * that was typed but not picked stays plain text. An edit that cuts into a chip removes the whole
 * chip.
 */
public class NachoTextView extends AppCompatMultiAutoCompleteTextView {

    /**
     * Shared by the dropdown's Tokenizer, replaceText, setTextWithChips and ChipRemover, so all of
     * them agree on where chips and plain tokens begin and end.
     */
    private final SpanChipTokenizer<ChipSpan> tokenizer;

    /**
     * Chips an edit is cutting into, noted before the change and removed after it.
     */
    private final List<Chip> cutChips = new ArrayList<>();

    /**
     * The item picked in the dropdown, from {@link #convertSelectionToString} until
     * {@link #replaceText} turns it into a chip.
     */
    @Nullable
    private Object pickedItem;

    /**
     * True while cut chips are being removed, so that removal is not watched again.
     */
    private boolean removingChips;

    public NachoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tokenizer = new SpanChipTokenizer<>(context, new ChipCreator(), ChipSpan.class);

        // Filtering runs on the text between the last chip and the cursor.
        setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                return tokenizer.findTokenStart(text, cursor);
            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {
                return tokenizer.findTokenEnd(text, cursor);
            }

            @Override
            public CharSequence terminateToken(CharSequence text) {
                // Only picks make chips, so text is never terminated into a chip without data.
                return text;
            }
        });
        // The watcher sees every edit, including the replaceText swap and setText, but only edits
        // that remove at least one char can mark chips as cut.
        addTextChangedListener(new ChipRemover());
    }

    /**
     * Returns the chips in the order they appear.
     */
    public List<Chip> getAllChips() {
        final Editable text = getText();
        // The range 0 to length covers the whole text, so every ChipSpan is listed; an empty text
        // gives an empty list.
        List<Chip> chips = new ArrayList<>(Arrays.asList(tokenizer.findAllChips(0, text.length(), text)));
        // Sorting by span start puts the chips in text order whatever order the spans come back
        // in; for example, chips starting at 7 and at 0 come out with the one at 0 first.
        Collections.sort(chips, (first, second) -> text.getSpanStart(first) - text.getSpanStart(second));
        return chips;
    }

    /**
     * Replaces the whole text with the given chips, in order, and puts the cursor after them.
     */
    public void setTextWithChips(List<ChipInfo> chips) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (ChipInfo chip : chips) {
            // Each ChipInfo becomes a space, a delimiter, its text, a delimiter and a space, all
            // under one span, so adjacent chips are kept apart by their own edge spaces; null data
            // is allowed.
            text.append(tokenizer.terminateToken(chip.getText(), chip.getData()));
        }
        // Passing false to setText skips filtering, so filling the field with chips does not open
        // the dropdown.
        setText(text, false);
        setSelection(getText().length());
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // Saved for the replaceText call that the completion makes with this method's result; the
        // chip's text is still the superclass conversion of the item.
        pickedItem = selectedItem;
        return super.convertSelectionToString(selectedItem);
    }

    @Override
    protected void replaceText(CharSequence text) {
        Object item = pickedItem;
        // Cleared at once, so a later replaceText with no fresh pick builds a chip with null data
        // instead of reusing an old item.
        pickedItem = null;
        // Ends any input-method composition before the replace, so composing text is not left over
        // the new chip.
        clearComposingText();

        Editable editable = getText();
        int end = getSelectionEnd();
        // The replaced range runs from the start of the typed token to the cursor, so text after
        // the cursor is kept; with a chip followed by "jo" and the cursor at the end, only "jo" is
        // replaced.
        int start = tokenizer.findTokenStart(editable, end);
        // terminateToken trims the picked text and makes item the chip's data.
        editable.replace(start, end, tokenizer.terminateToken(text, item));
    }

    private static class ChipCreator implements com.hootsuite.nachos.chip.ChipCreator<ChipSpan> {

        @Override
        public ChipSpan createChip(Context context, CharSequence text, @Nullable Object data) {
            return new ChipSpan(text, data);
        }

        @Override
        public ChipSpan createChip(Context context, ChipSpan existingChip) {
            // Copies text and data into a fresh span, which applyConfiguration inserts after
            // deleting the old one, so the old span object is not attached again.
            return new ChipSpan(existingChip.getText(), existingChip.getData());
        }

        @Override
        public void configureChip(ChipSpan chip, ChipConfiguration configuration) {
            // The configuration carries no settings for these chips.
        }
    }

    /**
     * Removes a chip whole when an edit deletes or replaces part of it, such as a backspace at
     * its end.
     */
    private class ChipRemover implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // A pure insertion cannot cut a chip, and the flag skips the watcher's own deletions
            // made in afterTextChanged.
            if (removingChips || count == 0 || !(s instanceof Spanned)) {
                return;
            }
            Spanned text = (Spanned) s;
            for (Chip chip : tokenizer.findAllChips(start, start + count, text)) {
                // Keeps only chips that overlap the replaced range from start to start + count;
                // chips that merely touch it are left alone. Example: a chip over 0..6 and a
                // backspace deleting position 5 (start 5, count 1): 0 < 6 and 6 > 5, so the chip
                // is cut.
                if (text.getSpanStart(chip) < start + count && text.getSpanEnd(chip) > start) {
                    cutChips.add(chip);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (removingChips || cutChips.isEmpty()) {
                return;
            }
            // deleteChip edits s, which calls this watcher again; the flag makes those nested
            // calls return at once.
            removingChips = true;
            for (Chip chip : cutChips) {
                // A chip whose text is all gone has already left the text with its span.
                if (s.getSpanStart(chip) >= 0) {
                    // Deletes the span and whatever of its range the edit left, such as positions
                    // 0..5 after the backspace in the example above.
                    tokenizer.deleteChip(chip, s);
                }
            }
            // Cleared so the next edit starts with no chips noted.
            cutChips.clear();
            removingChips = false;
        }
    }
}
