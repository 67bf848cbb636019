package com.briretix.student.lib.service;

import com.briretix.student.lib.api.response.BasicResp;

/**
 * Reply of the external test-address request; obj is the address of the test page.
 */
public class TestAddr extends BasicResp<String> {
}
