package app.parcel;

import ai.advance.common.entity.BaseResultEntity;

/** The result of a session step (environment check, auth, upload), as the SDK builds or parses it. */
public class TaskStore extends BaseResultEntity {
}
