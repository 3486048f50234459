/*
 * Sends every score kept in the local database to the server in one composite POST, one item per
 * row keyed by its row id; it sends nothing when there are none. The read in getPendingScores
 * records the last row id, and that id bounds what deleteAllScores removes. This task removes no
 * rows itself.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.exception.PPException;
import com.brareno.core.internal.asynctask.TaggedApiTask;
import com.brareno.core.internal.db.DbRecord;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ScorePostParam;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

final class ScoreDumpTask extends TaggedApiTask<Object, Object> {
    private PPCore core;

    ScoreDumpTask(PPCore core, ApiCallback<Object> callback) {
        super(callback);
        this.core = core;
    }

    @Override
    protected final Object doRequest(Object param) throws PPException, JSONException {
        List<DbRecord<ScorePostParam>> paramList = this.core.dbService.getPendingScores();
        List<CompositeReqItem> reqItems = Util.newList();
        long appId = this.core.getConfig().appId;
        for (DbRecord<ScorePostParam> temp : paramList) {
            Map<String, Object> parameters = temp.getValue().toMap();
            // Added after toMap, so the configured app id replaces any app_id the score's map
            // held.
            parameters.put("app_id", appId);
            reqItems.add(new CompositeReqItem(Long.toString(temp.getId()), RequestFactory.APP_SCORE_POST, parameters));
        }

        if (reqItems.size() > 0) {
            this.core.reqProcessor.exec(new CompositeUrlRequest(reqItems, HttpMethod.POST), null);
        }

        return null;
    }

    @Override
    public final String getTaskName() {
        // The key in RunningTasks, so only one score dump runs at a time.
        return "dump_score";
    }
}
