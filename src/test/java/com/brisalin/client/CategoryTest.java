/*
 * Checks the category list on Dashboard and SpecialCategories against the server's four seeded
 * categories, and tests CategoryAdapter's filter on its own, with no screen. Row taps are followed
 * through the intents they queue. A category with subcategories expands an inner list whose rows
 * open the next screen with both ids, while a category without subcategories opens it at once.
 * tapSubCategory polls because expanding rebinds the row, so the inner RecyclerView has to be
 * looked up again on each poll.
 */
package com.brisalin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brisalin.client.activity.Dashboard;
import com.brisalin.client.activity.RequestSubmission;
import com.brisalin.client.activity.SpecialCategories;
import com.brisalin.client.activity.SpecialsActivity;
import com.brisalin.client.adapter.CategoryAdapter;
import com.brisalin.client.model.category.Category;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.List;

/** Jobs 2 and 18: the category list, its search, and what a tap opens. */
public class CategoryTest extends AppTest {

    /** Taps a category with subcategories, then its subcategory at the given position. */
    private static void tapSubCategory(RecyclerView categories, int category, int sub) {
        row(categories, category).performClick();
        RecyclerView[] subs = new RecyclerView[1];
        // The row's view can be replaced while it expands, so every poll finds it afresh and keeps
        // the inner list in subs for the tap.
        waitUntil(() -> row(categories, category) != null
                && (subs[0] = row(categories, category).findViewById(R.id.recyclerSubCat)).getVisibility() == View.VISIBLE
                && row(subs[0], sub) != null);
        row(subs[0], sub).performClick();
    }

    @Test
    public void categoriesExpandFilterAndOpenTheRequestForm() {
        Dashboard dashboard = start(Dashboard.class);
        RecyclerView categories = list(dashboard, R.id.recylcerCat, 4);
        assertEquals("Plumbing", text(row(categories, 0), R.id.txtCatName));

        // Subcategory 1 of category 0 must send the Category itself, sub_id 12 and subPos 1.
        tapSubCategory(categories, 0, 1);
        Intent form = nextStarted();
        assertEquals(RequestSubmission.class.getName(), form.getComponent().getClassName());
        assertEquals("1", ((Category) form.getSerializableExtra("cat")).getId());
        assertEquals("12", form.getStringExtra("sub_id"));
        assertEquals(1, form.getIntExtra("subPos", -1));

        // Category 2 opens RequestSubmission directly, without sub_id, so it has no subcategory
        // step.
        row(categories, 2).performClick();
        form = nextStarted();
        assertEquals("Painting", ((Category) form.getSerializableExtra("cat")).getCategoryName());
        assertFalse(form.hasExtra("sub_id"));

        EditText search = dashboard.findViewById(R.id.edtSearch);
        // The text geys leaves one entry, and a non-empty search shows a clear icon at the right
        // end.
        search.setText("geys");
        list(dashboard, R.id.recylcerCat, 1);
        assertNotNull(search.getCompoundDrawables()[2]);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP two pixels inside the right edge lands on that icon. Touching it clears the
        // text, hides the icon and brings back all four categories.
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, search.getRight() - 2, 5, 0));
        assertEquals("", search.getText().toString());
        assertNull(search.getCompoundDrawables()[2]);
        list(dashboard, R.id.recylcerCat, 4);
    }

    @Test
    public void filterFindsLeavesByNameAndParentsOnlyThroughSubcategories() throws Exception {
        List<Category> categories = new Gson().fromJson(api("get_all_categories").getAsJsonObject("categories").get("category"),
                new TypeToken<List<Category>>() {
                }.getType());
        // The adapter is built with null for its first two arguments, so filter and getItemCount
        // must work with no screen at all.
        CategoryAdapter adapter = new CategoryAdapter(null, null, categories);
        // The expected counts show how filtering works. PAINT finding 1 shows that case is
        // ignored. plumb finding 0 shows that a category with subcategories is not matched by its
        // own name. light finding 1 shows that a parent is found through a matching subcategory.
        adapter.filter("PAINT");
        assertEquals(1, adapter.getItemCount());
        adapter.filter("plumb");
        assertEquals(0, adapter.getItemCount());
        adapter.filter("light");
        assertEquals(1, adapter.getItemCount());
        // Filtering must not shrink the source data: category 1 still holds both of its
        // subcategories afterwards.
        assertEquals(2, categories.get(1).getSubCategories().getSubCategory().size());
        adapter.filter("");
        assertEquals(4, adapter.getItemCount());
    }

    @Test
    public void specialCategoriesOpenTheSpecialsOfTheTappedCategory() {
        // The cityId passed in, 2, must be forwarded unchanged in every specials intent.
        SpecialCategories screen = start(SpecialCategories.class, "cityId", "2");
        RecyclerView categories = list(screen, R.id.recylcerCat, 4);
        row(categories, 2).performClick();
        Intent specials = nextStarted();
        assertEquals(SpecialsActivity.class.getName(), specials.getComponent().getClassName());
        assertEquals("3", specials.getStringExtra("catId"));
        // A category without subcategories sends an empty subCatId rather than leaving the extra
        // out.
        assertEquals("", specials.getStringExtra("subCatId"));
        assertEquals("2", specials.getStringExtra("cityId"));

        tapSubCategory(categories, 1, 1);
        specials = nextStarted();
        assertEquals("2", specials.getStringExtra("catId"));
        assertEquals("22", specials.getStringExtra("subCatId"));
        assertEquals("2", specials.getStringExtra("cityId"));
    }
}
