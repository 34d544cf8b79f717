/*
 * Immutable holder for one group-list row: a bucket ID, the ID of a media item shown as its
 * thumbnail, a media type of "p" or "v", a display label, and a group system of "recent", "video"
 * or "etc", all as set by DiaryPickGroupActivity.
 */
package com.veltano.planety;

public class DiaryPickGroupData
{
    private String groupID;
    private String groupMdaID;
    private String groupMdaType;
    private String groupName;
    private String groupSystem;

    public DiaryPickGroupData(String _id, String mda_id, String mda_type, String name, String system) {
        groupID = _id;
        groupMdaID = mda_id;
        groupMdaType = mda_type;
        groupName = name;
        groupSystem = system;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupMdaID() {
        return groupMdaID;
    }

    public String getGroupMdaType() {
        return groupMdaType;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupSystem() {
        return groupSystem;
    }
}
