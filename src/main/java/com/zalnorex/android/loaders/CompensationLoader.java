/*
 * Reads every Compensation row from the database in the background and pairs that load with the
 * GOTCOMPENSATIONS action, which GetCompensationsCommand sends after it succeeds.
 */
package com.zalnorex.android.loaders;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.staticdata.Compensation;

import java.sql.SQLException;
import java.util.List;

public class CompensationLoader extends BaseAsyncLoader<List<Compensation>> {

	public CompensationLoader(Context context) {
		super(context);
	}

	@Override
	public List<Compensation> loadInBackground() {
        Crashlytics.log("loadInBackground "+this.getClass().getName());

		try {
			// queryForAll returns the whole table, or an empty list when it holds no rows.
			return DatabaseHelper.getInstance(getContext()).getCompensationDao()
				.queryForAll();
		} catch (SQLException e) {
            Crashlytics.logException(e);
			// The SQLException is wrapped whole, so its message and cause are kept.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected String getBroadcastString() {
		return "GOTCOMPENSATIONS";
	}

}
