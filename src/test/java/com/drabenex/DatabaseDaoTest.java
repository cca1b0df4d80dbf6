/*
 * Runs DatabaseDao for the category model under Robolectric. Every select and update passes its
 * SQL as a CharSequence under "query" in a Parameters extras map. The first test inserts,
 * re-inserts an existing id, selects, updates and deletes in one sequence, so each step depends on
 * the rows the step before it left. The second test checks that a delete on a missing table is
 * reported through the callback's onError.
 */
package com.drabenex;

import com.drabenex.callback.RemoteServiceCallback;
import com.drabenex.dao.DatabaseDao;
import com.drabenex.request.Parameters;
import com.talralix.webcast.host.AppProcess;
import com.talralix.webcast.model.category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The raw-SQL DAO as the app uses it: the query travels in Parameters' extras under "query". */
@RunWith(RobolectricTestRunner.class)
public class DatabaseDaoTest {
    private DatabaseDao<category> dao;

    @Before
    public void setUp() {
        AppProcess.start();
        // AppProcess.start runs before the DAO is built in each test. The DAO takes the
        // application context and the model class that its rows are mapped to.
        dao = new DatabaseDao<category>(RuntimeEnvironment.getApplication(), category.class);
    }

    private static Parameters query(CharSequence sql) {
        Map<Object, Object> extras = new HashMap<Object, Object>();
        extras.put("query", sql);
        // The URL is null and the last flag is false, so only the extras carry the query.
        return new Parameters(null, extras, false);
    }

    private static category category(int id, String name, int parent) {
        category c = new category(id);
        c.setName(name);
        c.setParent_category_id(parent);
        return c;
    }

    @Test
    public void insertSelectUpdateDeleteThroughTheQueryExtra() {
        dao.insert(category(1, "Talks", -1), null, null);
        dao.insert(category(2, "Retreats", -1), null, null);
        // Inserting id 1 a second time is expected to replace the first row, not add one. The
        // select below still finds two rows, and the renamed row comes first.
        dao.insert(category(1, "Talks renamed", -1), null, null);

        List<category> all = dao.select(query(new StringBuilder("select * from category order by category_id")), null);
        assertEquals(2, all.size());
        assertEquals("Talks renamed", all.get(0).getName());

        Parameters update = query("update category set parent_category_id=1 where category_id=2");
        // update is expected to return the number of rows changed: 1 here, since only category 2
        // matches the WHERE clause.
        assertEquals(1, dao.update(all.get(1), update, null));
        assertEquals(1, dao.select(query("select * from category where parent_category_id=1"), null).size());

        dao.delete("delete from category where category_id=1", null);
        assertEquals(1, dao.select(query("select * from category"), null).size());
    }

    @Test
    public void aFailedDeleteReachesTheCallbackOnly() {
        // A one-element array lets the anonymous callback store the error, because a captured
        // local must be effectively final.
        final Object[] error = new Object[1];
        dao.delete("delete from no_such_table", new RemoteServiceCallback() {
            @Override
            public void onSuccess(Object result, Object tag) {
            }

            @Override
            public void onError(Object e) {
                error[0] = e;
            }
        });
        // delete is not wrapped in a try, so the test passes only if the failure arrives here and
        // no exception is thrown.
        assertNotNull(error[0]);
    }
}
