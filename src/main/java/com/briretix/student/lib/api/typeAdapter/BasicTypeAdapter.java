/*
 * Base Gson stream adapter that keeps a Gson instance for subclasses to delegate nested parsing
 * to.
 */
package com.briretix.student.lib.api.typeAdapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

public abstract class BasicTypeAdapter<T> extends TypeAdapter<T>
{
	 Gson gson;
	
	public BasicTypeAdapter(Gson gson)
	{
		this.gson = gson;
	}

}
