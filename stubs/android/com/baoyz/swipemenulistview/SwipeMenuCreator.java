// Stand-in for the SwipeMenuListView library's SwipeMenuCreator: fills a row's swipe menu.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
