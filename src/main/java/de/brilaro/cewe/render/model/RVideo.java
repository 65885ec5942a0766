/*
 * A video object: its source file id, a template string and a list of frame indices.
 */
package de.brilaro.cewe.render.model;

import com.brilaro.wdg.bitmap.VideoCreatorQueue;

import java.util.List;

import std.datasource.abstractions.dao.Id;

public interface  RVideo extends RObject{
    Id getFile();

    String getTemplate();

    List<VideoCreatorQueue.VideoFrameIndex> getFrames();

}
