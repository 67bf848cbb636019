package com.briretix.student.lib.model;

import com.briretix.student.lib.api.response.BasicResp;

import java.util.List;

/**
 * Reply of a folder's content: {code, obj:[file]}.
 */
public class MyCollectionEntity extends BasicResp<List<CommonFileEntity>> {
}
