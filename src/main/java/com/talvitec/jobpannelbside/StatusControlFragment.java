/*
 * Builds a horizontal row of tappable status tabs, each with a title and a count, and highlights
 * one as selected. onCreateView inflates the root layout, and setupWithData must then be called
 * once to create one item per title. Later taps or changeIndex move the selection, recolor every
 * item through updateUI and notify the optional listener. setCount writes a number into an item by
 * position, so it is valid only after setupWithData.
 */
package com.talvitec.jobpannelbside;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class StatusControlFragment extends Fragment{

    protected LinearLayout rootLayout;
    /**
     * Starts at 0, so the first tab is highlighted when the items are created.
     */
    protected int selectedIndex = 0;

    /**
     * Kept in the same order as the titles, so positions double as the status index used by the
     * listener and by setCount.
     */
    protected ArrayList<View> itemList = new ArrayList<View>();

    /**
     * Package-visible and may stay null, in which case selection changes are not reported.
     */
    StatusControlFragment.onChangeStatusListener changeStatusListener;

    public interface onChangeStatusListener {
        public void statusChanged(int index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_status_control, container, false);
        return rootLayout;
    }



    public void setupWithData(ArrayList<String> titleArray) {
        // A second call would append another set of items; the assert fires only when assertions
        // are enabled.
        assert itemList.size() == 0;

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With wrap width and equal weight, every item gets an equal share of the leftover width.
        param.weight = 1f;

        for (int i = 0; i < titleArray.size(); i++) {

            // Copied into a final local so each click listener keeps its own position.
            final int index = i;
            View statusView = LayoutInflater.from(this.getActivity()).inflate(R.layout.item_status, null);
            this.itemList.add(statusView);

            TextView title = (TextView) statusView.findViewById(R.id.item_status_title);
            title.setText(titleArray.get(i));

            // Only the selected item is colored here; the others keep the layout's default color
            // until updateUI runs.
            if (i == this.selectedIndex) {
                TextView count = (TextView) statusView.findViewById(R.id.item_status_count);
                count.setTextColor(StatusControlFragment.this.getResources().getColor(R.color.status_control_selected));
                title.setTextColor(StatusControlFragment.this.getResources().getColor(R.color.status_control_selected));
            }

            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatusControlFragment.this.selectedIndex = index;
                    StatusControlFragment.this.updateUI();
                    if (changeStatusListener != null) {
                        changeStatusListener.statusChanged(index);
                    }
                }
            });

            rootLayout.addView(statusView, param);
        }

    }


    /**
     * Same effect as a tap, including the listener call, so the listener also fires for
     * programmatic changes.
     */
    public void changeIndex(int index) {
        this.selectedIndex = index;
        this.updateUI();
        if (changeStatusListener != null) {
            changeStatusListener.statusChanged(index);
        }
    }

    private void updateUI() {
        for (int i = 0; i < this.itemList.size(); i++) {
            View statusView = this.itemList.get(i);
            TextView count = (TextView) statusView.findViewById(R.id.item_status_count);
            TextView title = (TextView) statusView.findViewById(R.id.item_status_title);

            if (i == this.selectedIndex) {
                count.setTextColor(StatusControlFragment.this.getResources().getColor(R.color.status_control_selected));
                title.setTextColor(StatusControlFragment.this.getResources().getColor(R.color.status_control_selected));
            } else {
                count.setTextColor(StatusControlFragment.this.getResources().getColor(R.color.status_control_normal));
                title.setTextColor(StatusControlFragment.this.getResources().getColor(R.color.status_control_normal));
            }
        }
    }

    public void setCount(int index, int count) {
        // Throws IndexOutOfBoundsException if index is outside the created items.
        View statusView = this.itemList.get(index);
        TextView countTV = (TextView) statusView.findViewById(R.id.item_status_count);
        countTV.setText(""+count);
    }




}
