/*
 * Gson adapter that builds a LoginResp from a bare JSON integer, which it stores as the response
 * code; writing produces no output.
 */
package com.briretix.student.lib.api.typeAdapter;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.briretix.student.lib.api.response.LoginResp;

import java.io.IOException;

public class LoginTypeAdapter extends BasicTypeAdapter<LoginResp>{

	public LoginTypeAdapter(Gson gson) {
		super(gson);
	}

	@Override
	public void write(JsonWriter out, LoginResp value) throws IOException {
		
	}

	@Override
	public LoginResp read(JsonReader in) throws IOException {
		LoginResp resq = new LoginResp();
		// Reads a single number, not an object, so the body must be a plain integer for nextInt to
		// succeed.
		resq.setCode(in.nextInt());
		return resq;
	}

}
