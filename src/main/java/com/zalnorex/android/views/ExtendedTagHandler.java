package com.zalnorex.android.views;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Handles the list tags of a job description, which Html.fromHtml leaves to the tag handler:
 * every list item starts on a new line, indented per nesting level, with a bullet inside ul and
 * its 1-based number inside ol.
 */
public class ExtendedTagHandler implements Html.TagHandler {

    /**
     * One entry per open list: 0 for ul, otherwise the number of the next ol item.
     */
    private final Deque<Integer> mLists = new ArrayDeque<Integer>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            if (opening) {
                // ul pushes 0 for bullets; ol pushes 1, the number of its first item.
                mLists.push(tag.equalsIgnoreCase("ul") ? 0 : 1);
            } else if (!mLists.isEmpty()) {
                // A closing tag with no open list is ignored rather than popping an empty deque.
                mLists.pop();
            }
            startNewLine(output);
        } else if (tag.equalsIgnoreCase("li")) {
            startNewLine(output);
            if (opening) {
                // Starts at 1, so top-level items get no indent and each deeper list adds four
                // spaces.
                for (int i = 1; i < mLists.size(); i++) {
                    output.append("    ");
                }
                // An li outside any list gets a bullet.
                Integer number = mLists.isEmpty() ? 0 : mLists.peek();
                if (number == 0) {
                    output.append("\u2022 ");
                } else {
                    // Swap in the next number, so an ol's items read 1., 2., 3.
                    mLists.pop();
                    mLists.push(number + 1);
                    output.append(String.valueOf(number)).append(". ");
                }
            }
        }
    }

    private void startNewLine(Editable output) {
        // Adds nothing at the very start or right after a newline, so nested tags leave no blank
        // lines.
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}
