/*
 * Sends every achievement kept in the local database to the server in one composite POST. It reads
 * the pending rows from DbService and turns each one into an item keyed by its row id; it posts
 * nothing when there are none. It removes no rows itself. The read records the last row id, and
 * that id bounds what DbService's deleteAllAchievements later removes.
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
import com.brareno.core.model.Achievement;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

final class AchievementDumpTask extends TaggedApiTask<Object, Object> {
    private PPCore core;

    AchievementDumpTask(PPCore core, ApiCallback<Object> callback) {
        super(callback);
        this.core = core;
    }

    @Override
    protected final Object doRequest(Object param) throws PPException, JSONException {
        List<DbRecord<Achievement>> achvList = this.core.dbService.getPendingAchievements();
        List<CompositeReqItem> reqItems = Util.newList();
        long appId = this.core.getConfig().appId;
        for (DbRecord<Achievement> temp : achvList) {
            Achievement achv = temp.getValue();
            // The status goes as its enum constant's name in lower case, next to the achievement
            // id and the configured app id.
            Map<String, Object> parameters = Util.newMap("achv_id", achv.getAchievementId(), "app_id", appId, "status", achv.getStatus().name().toLowerCase());
            reqItems.add(new CompositeReqItem(Long.toString(temp.getId()), RequestFactory.APP_ACHV_POST, parameters));
        }

        if (reqItems.size() > 0) {
            this.core.reqProcessor.exec(new CompositeUrlRequest(reqItems, HttpMethod.POST), null);
        }

        return null;
    }

    @Override
    public final String getTaskName() {
        // The name under which RunningTasks keeps this task, so a second dump started while one is
        // running is refused.
        return "dump_achv";
    }
}
