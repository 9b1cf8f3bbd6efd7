/*
 * Shared tap callback for adapters: reports row position and the tapped view.
 */
package com.brisalin.client.adapter;

import android.view.View;

public interface RecyclerClickListener {
    void onClick(int position, View view);
}
