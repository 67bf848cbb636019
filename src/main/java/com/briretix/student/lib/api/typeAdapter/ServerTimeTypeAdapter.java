/*
 * Gson adapter that reads a JSON object into a ServerTimeResq, taking only the time field as a
 * long and skipping every other field; writing produces no output.
 */
package com.briretix.student.lib.api.typeAdapter;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.briretix.student.lib.api.response.ServerTimeResq;

import java.io.IOException;

public class ServerTimeTypeAdapter extends BasicTypeAdapter<ServerTimeResq>
{
	
	public long time;
	
	public ServerTimeTypeAdapter(Gson gson)
	{
		super(gson);
	}

	@Override
	public void write(JsonWriter out, ServerTimeResq value) throws IOException
	{
		
	}

	@Override
	public ServerTimeResq read(JsonReader in) throws IOException
	{
		ServerTimeResq resq = new ServerTimeResq();
		in.beginObject();
		while(in.hasNext())
		{
			String name = in.nextName();
			if("time".equals(name))
			{
				resq.time = in.nextLong();
			}
			else
			{
				in.skipValue();
			}
		}
		in.endObject();
		// The code is always 0 once the object parses; a missing time field leaves resq.time at
		// its default.
		resq.setCode(0);
		return resq;
	}

}
