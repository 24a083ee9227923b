/*
 * Builds request packets for task and to-do endpoints, with no network I/O here. Each public
 * static factory creates a GET or POST packet, puts its arguments into the packet's
 * mHttpParameters map and sets mInterfaceUrl to a relative path, often with an id formatted into
 * it. Blank optional arguments are replaced by defaults before they are put into the map, so those
 * keys always carry a value. The class holds no state, so calls can come in any order.
 */
package com.melvenix.android.packet.task;

import com.melvenix.android.domain.Paging;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpClientKDNormalUrlPostPacket;
import com.melvenix.android.util.DateUtils;
import com.melvenix.android.util.KLog;
import com.melvenix.android.util.PagingUtil;
import com.melvenix.android.util.StringUtils;

public class TaskBusinessPacket {

    /**
     * The private constructor blocks instances, so every member is reached statically.
     */
    private TaskBusinessPacket() {
    }

    /**
     * @param paramContext 工作台组装的完整地址
     * @param groupId      当前态群Id
     * @param eid          当前态EID
     * @param openId       当前态流程Id
     * @param content      拓展字段
     */
    private static String getXTComUrl(String paramContext, String groupId, String eid, String openId,
                                      String content) {
        if (paramContext == null) {
            return null;
        }
        StringBuffer paramUrl = new StringBuffer(paramContext);
        if (groupId != null || eid != null || openId != null || content != null) {
            paramUrl.append("?");

            if (groupId != null) {
                paramUrl.append("groupId=" + groupId + "&");
            }

            if (eid != null) {
                paramUrl.append("eid=" + eid + "&");
            }

            if (openId != null) {
                paramUrl.append("openId=" + openId + "&");
            }

            if (content != null) {
                paramUrl.append("content=" + content + "&");
            }
            // 去掉末尾多余的 "&"
            String service = paramUrl.substring(0, paramUrl.length() - 1);
            return service;
        }
        return paramContext;
    }


    /**
     * 客户端生成相关参数
     */
    public static HttpClientKDNormalUrlPostPacket getXTLightAPP(String host,
                                                                String groupId, String eid, String openId, String content) {
        HttpClientKDNormalUrlPostPacket packet = new HttpClientKDNormalUrlPostPacket(true);
        packet.setHost(host);
        packet.mHttpParameters.put("groupId", groupId);
        packet.mHttpParameters.put("eId", eid);
        packet.mHttpParameters.put("openId", openId);
        packet.mHttpParameters.put("content", content);
        packet.setBranchType(null);
        KLog.d("XTLightAPP", "params:[groupId:" + groupId
                + ";eId" + eid + ";openId" + openId + ";content:" + content);
        return packet;
    }

    /**
     * tagId is sent under the key "status". PagingUtil.setTodoPaging then adds the paging fields
     * to the same parameter map.
     */
    public static HttpClientKDCommonGetPacket getToDoList(String tagId,
                                                          Paging paging, String toOrFrom) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mHttpParameters.put("status", tagId);
        packet.mHttpParameters.put("toOrFrom", toOrFrom);
        PagingUtil.setTodoPaging(paging, packet.mHttpParameters);
        packet.mInterfaceUrl = "/todo/list.json";
        return packet;
    }

    public static HttpClientKDCommonPostPacket updateToDoList(String taskId,
                                                              String status, String actId) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mHttpParameters.put("status", status);
        packet.mHttpParameters.put("actId", actId);
        packet.mInterfaceUrl = String.format("/todo/update-status/%s.json", taskId);
        return packet;
    }


    /**
     * type picks both the endpoint and the key that carries typeId. 0 sends microblogId, 1 sends
     * commentId and 2 sends messageId. Any other value posts to "/task/create.json", and then
     * typeId, taskNewId and isNew are not sent.
     */
    public static HttpClientKDCommonPostPacket createTask(int type, String typeId, String tasknewId,
                                                          String content, String needFinishDate,
                                                          String visibility, String groupId,
                                                          String attachmentIds, String executors,
                                                          String User_ID) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mHttpParameters.put("content", content);
        packet.mHttpParameters.put("visibility", visibility);
        // If executors is blank, the task is assigned to User_ID.
        packet.mHttpParameters.put("executors", !StringUtils.hasText(executors) ? User_ID : executors);
        // Blank groupId and attachmentIds are sent as empty strings, not left out.
        packet.mHttpParameters.put("groupId", !StringUtils.hasText(groupId) ? "" : groupId);
        packet.mHttpParameters.put("attachmentIds", !StringUtils.hasText(attachmentIds) ? "" : attachmentIds);
        // If no due date is given, DateUtils.getEndTimeOfToday() is used, so a new task is due at
        // the end of the current day.
        packet.mHttpParameters.put("needFinishDate", StringUtils.hasText(needFinishDate) ? "" + needFinishDate : DateUtils.getEndTimeOfToday());
        // tasknewId 为空表示新建
        switch (type) {
            case 0:
                packet.mInterfaceUrl = "/task/create/microblog.json";
                packet.mHttpParameters.put("microblogId", typeId);
                // A blank tasknewId is sent as an empty string and paired with isNew "yes". For
                // example, type 1 with typeId "c9" and tasknewId "" posts to
                // "/task/create/comment.json" with commentId=c9, taskNewId="" and isNew="yes".
                packet.mHttpParameters.put("taskNewId", StringUtils.hasText(tasknewId) ? tasknewId : "");
                packet.mHttpParameters.put("isNew", StringUtils.hasText(tasknewId) ? "no" : "yes");
                break;
            case 1:
                packet.mInterfaceUrl = "/task/create/comment.json";
                packet.mHttpParameters.put("commentId", typeId);
                packet.mHttpParameters.put("taskNewId", StringUtils.hasText(tasknewId) ? tasknewId : "");
                packet.mHttpParameters.put("isNew", StringUtils.hasText(tasknewId) ? "no" : "yes");
                break;
            case 2:
                packet.mInterfaceUrl = "/task/create/dm.json";
                packet.mHttpParameters.put("messageId", typeId);
                packet.mHttpParameters.put("taskNewId", StringUtils.hasText(tasknewId) ? tasknewId : "");
                packet.mHttpParameters.put("isNew", StringUtils.hasText(tasknewId) ? "no" : "yes");
                break;
            // In this branch typeId and tasknewId are ignored.
            default:
                packet.mInterfaceUrl = "/task/create.json";
                break;
        }


        return packet;
    }

    public static HttpClientKDCommonPostPacket deleteCreateTask(String taskNewId) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        // taskNewId is sent twice, once as a body parameter and once formatted into the path.
        packet.mHttpParameters.put("taskNewId", taskNewId);
        packet.mInterfaceUrl = String.format("/task/removeTask/%s.json", taskNewId);
        return packet;
    }

    /**
     * The defaults match createTask: blank executors become User_ID, blank attachmentIds become
     * "", and a missing due date becomes the end of today. Unlike createTask, this method sends no
     * groupId or visibility.
     */
    public static HttpClientKDCommonPostPacket updateTask(String id,
                                                          String content, String needFinishDate, String attachmentIds,
                                                          String executors, String User_ID) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mHttpParameters.put("content", content);
        packet.mHttpParameters.put("needFinishDate", StringUtils.hasText(needFinishDate) ? "" + needFinishDate : DateUtils.getEndTimeOfToday());
        packet.mHttpParameters.put("attachmentIds", !StringUtils.hasText(attachmentIds) ? "" : attachmentIds);

        packet.mHttpParameters.put("executors", !StringUtils.hasText(executors) ? User_ID : executors);
        packet.mInterfaceUrl = String.format("/task/update/%s.json", id);
        return packet;
    }


    public static HttpClientKDCommonGetPacket getTask(String id) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = String.format("/task/show/%s.json", id);
        return packet;
    }

    public static HttpClientKDCommonPostPacket finishTask(String id) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        // No parameters are sent. The task id is carried only in the path.
        packet.mInterfaceUrl = String.format("/task/finish/%s.json", id);
        return packet;
    }

    /**
     * 撤回完成状态
     */
    public static HttpClientKDCommonPostPacket unFinishTask(String id, String reason) {
        // This uses the same path as the "50" branch of updateTaskStatus, but it also sends a
        // reason.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mHttpParameters.put("reason", reason);
        packet.mInterfaceUrl = String.format("/task/cancelfinishtasknew/%s.json", id);
        return packet;
    }

    /**
     * 取消/完成任务
     */
    public static HttpClientKDCommonPostPacket updateTaskStatus(String todoId,
                                                                String unFinish) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        // "50" selects the cancel-finish path with no parameters. Any other value selects the
        // finish path and also sends the id as the "id" parameter.
        if (unFinish.equals("50")) {
            packet.mInterfaceUrl = String.format("/task/cancelfinishtasknew/%s.json", todoId);
        } else {
            packet.mHttpParameters.put("id", todoId);
            packet.mInterfaceUrl = String.format("/task/finish/%s.json", todoId);
        }
        return packet;
    }
}
