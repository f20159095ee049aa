/*
 * Holds the current search word and shop type for a shop list screen, and tells one listener
 * whenever either changes. The keyword is set only through onActivityResult, which the host must
 * forward from its own activity callback. The type comes from the type field's text through a
 * TextWatcher, so any text written into that field counts as a pick. Both getters return null to
 * mean no filter.
 */
package com.caldatec.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.activity.ChooseInputTextActivity;
import com.caldatec.android.utils.StringUtils;

/**
 * The search field and the shop type picker above a shop list (FoundShopListActivity, CheckActivity).
 * The search field shows the word searched for, or the find_shop hint; a tap opens
 * ChooseInputTextActivity with that text as "shop_text", and the word typed there comes back as
 * "shop_text" (the host passes its results to onActivityResult). The type opens ShopTypePopupWindow
 * with the shop types and their kinds, which writes the pick into the type field. Either change asks
 * the host to load its list again.
 */
public class ShopSearchBar extends LinearLayout {

    /** The request code of the search word. */
    public static final int REQUEST_SHOP_TEXT = 0x5e;

    /** Shop types, and the kinds of each ("全部…" is the whole type). */
    static final String[] TYPES = {"全部分类", "美食", "休闲娱乐"};
    /**
     * KINDS is indexed like TYPES: row i holds the kinds of TYPES[i].
     */
    static final String[][] KINDS = {{"全部分类"}, {"全部美食", "火锅", "烧烤", "茶餐厅"},
            {"全部休闲娱乐", "KTV", "电影院", "桌游"}};

    /** Told when the search word or the type has changed. */
    public interface OnChangeListener {
        void onChange();
    }

    private final TextView tvFindShop;
    private final TextView tvShopType;
    private ShopTypePopupWindow typePopupWindow;
    private OnChangeListener onChangeListener;
    private String keyword;
    private String type;

    public ShopSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.shop_search_bar_layout, this);
        tvFindShop = (TextView) findViewById(R.id.tv_find_shop);
        tvShopType = (TextView) findViewById(R.id.tv_shop_type);
        // These first texts are set before the TextWatcher is added, so they neither set type nor
        // fire a change.
        tvFindShop.setText(R.string.find_shop);
        tvShopType.setText(R.string.shop_all_type);
        tvFindShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar must be inflated with an Activity context; with any other context this
                // cast throws a ClassCastException.
                Activity host = (Activity) getContext();
                Intent intent = new Intent(host, ChooseInputTextActivity.class);
                intent.putExtra("shop_text", tvFindShop.getText().toString());
                host.startActivityForResult(intent, REQUEST_SHOP_TEXT);
            }
        });
        tvShopType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typePopupWindow == null) {
                    // The popup is built on the first tap and reused by later taps; it is handed
                    // the type field to write the pick into.
                    typePopupWindow = new ShopTypePopupWindow(getContext(), tvShopType, 2, TYPES, KINDS);
                }
                typePopupWindow.showPopupWindow(ShopSearchBar.this);
            }
        });
        tvShopType.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String picked = s.toString();
                // The shop_all_type label maps to null, so getType then means no type filter;
                // every change to the field's text calls changed().
                type = picked.equals(getContext().getString(R.string.shop_all_type)) ? null : picked;
                changed();
            }
        });
    }

    public void setOnChangeListener(OnChangeListener listener) {
        onChangeListener = listener;
    }

    /** The word searched for, or null. */
    public String getKeyword() {
        return keyword;
    }

    /** The type or kind picked, or null for all. */
    public String getType() {
        return type;
    }

    /**
     * Takes the word from ChooseInputTextActivity. Its result code is RESULT_CANCELED either way, so
     * the word is read from "shop_text"; no data means it was left without a word. An empty word
     * ends the search.
     */
    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode != REQUEST_SHOP_TEXT || data == null || !data.hasExtra("shop_text")) {
            return;
        }
        // The word is trimmed, so a word made only of spaces clears the keyword and puts the
        // find_shop hint back.
        String text = data.getStringExtra("shop_text").trim();
        keyword = StringUtils.isNotBlank(text) ? text : null;
        tvFindShop.setText(keyword != null ? keyword : getContext().getString(R.string.find_shop));
        changed();
    }

    private void changed() {
        // The listener is called synchronously from both triggers; with no listener set, a change
        // is only stored.
        if (onChangeListener != null) {
            onChangeListener.onChange();
        }
    }
}
