/*
 * Walks the category tree as a guest: the root list, a parent's sub-categories, a leaf's events
 * and one event's detail, checking the activity class and row count at each step. It then starts
 * EventByCategoryActivity directly with no category and expects an empty list, and back returns to
 * the filled one.
 */
package com.talralix.webcast.home;

import com.talralix.webcast.Category.SubCategoryActivity;
import com.talralix.webcast.EventByCategory.EventByCategoryActivity;
import com.talralix.webcast.EventDetail.EventDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 9: root categories; a parent opens its sub-categories, a leaf its events. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest extends HomeTestBase {

    @Test
    public void parentOpensChildrenLeafOpensEvents() {
        guest().tap("Categories");
        shows("#category_recyclerview (3 rows)", "Discourses", "Devotional Music", "Retreats");
        host.tap("Retreats");
        assertEquals(SubCategoryActivity.class, host.activity().getClass());
        shows("(2 rows)", "Spring Retreats", "Autumn Retreats");
        host.tap("Spring Retreats");
        assertEquals(EventByCategoryActivity.class, host.activity().getClass());
        shows("(3 rows)", "Spring Retreat 2023", "Spring Retreat 2021");
        // Spring Retreat 2022 is not named in the assertion above but is opened as one of the
        // three rows.
        host.tap("Spring Retreat 2022");
        assertEquals(EventDetailActivity.class, host.activity().getClass());
        shows("Spring Retreat 2022", "Beginnings");
        // Three backs return to the root list.
        host.back().back().back().tap("Discourses");
        assertEquals(EventByCategoryActivity.class, host.activity().getClass());
        shows("(4 rows)", "The Quiet Mind");
        // Started without any category, the activity lists nothing.
        host.start(".EventByCategory.EventByCategoryActivity");
        shows("(0 rows)");
        host.back();
        shows("(4 rows)", "The Quiet Mind");
    }
}
