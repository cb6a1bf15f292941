package com.mivetec.esf.videoChat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView with one empty header row; ChatLVAdapter shifts its child indexes by one for it.
 */
public class DropdownListView extends ListView {
    public DropdownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addHeader(context);
    }

    private void addHeader(Context context) {
        addHeaderView(new View(context), null, false);
    }
}
