/*
 * Fragment that builds an 8-column GridView in code over the fixed EMOJI array, using the
 * platform's simple list item layout. A tap finds et_chat in the hosting activity and calls
 * insertEmoticon with the tapped string.
 */
package com.selrozo.quanliren.custom.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.selrozo.quanliren.activity.R;

/**
 * Emoji grid of the chat bar; a tap inserts the emoji into the host's et_chat.
 */
public class EmoteView extends Fragment {

    /**
     * Split on single spaces, so each array entry is one emoji and a grid position is its index.
     */
    static final String[] EMOJI = ("😀 😁 😂 😃 😄 😅 😆 😉 😊 😋 😎 😍 😘 🙂 🤗 🤔 😐 😑 😶 🙄 😏 😣 😥 😮 "
            + "😯 😪 😫 😴 😌 😛 😜 😝 😒 😓 😔 😕 🙃 😲 😷 😭 😡 👍 👎 👏 🙏 💪 🌹 🎉").split(" ");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(8);
        grid.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, EMOJI) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView t = (TextView) super.getView(position, convertView, parent);
                t.setGravity(Gravity.CENTER);
                // This padding is in raw pixels, not dp.
                t.setPadding(0, 8, 0, 8);
                return t;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The host activity must contain an EmoticonsEditText with the id et_chat, or the
            // lookup or the cast fails.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((EmoticonsEditText) getActivity().findViewById(R.id.et_chat)).insertEmoticon(EMOJI[position]);
            }
        });
        return grid;
    }
}
