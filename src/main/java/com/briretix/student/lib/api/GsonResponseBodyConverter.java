/*
 * Turns each HTTP response body into the payload of a BasicResp wrapper. The body is parsed with
 * the Gson adapter; a code of 0 returns getObj(), and any other code becomes an ErrorResp that
 * ErrorHandler handles before it is thrown to the caller. The finally block closes the body on
 * both paths.
 */
package com.briretix.student.lib.api;

import com.google.gson.TypeAdapter;
import com.briretix.student.lib.api.response.BasicResp;
import com.briretix.student.lib.api.response.ErrorResp;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.apache.log4j.Logger;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, Object> {
  Logger logger =
      Logger.getLogger(GsonResponseBodyConverter.class);
  private final TypeAdapter<T> adapter;
  private ErrorHandler errorHandler;

  GsonResponseBodyConverter(TypeAdapter<T> adapter) {
    this.adapter = adapter;
    this.errorHandler = new ErrorHandler();
  }

  @Override
  public Object convert(ResponseBody value) throws IOException {
    try {
      // The adapter's type must parse to a BasicResp, or this cast throws.
      BasicResp basicResp = (BasicResp) adapter.fromJson(value.charStream());
      if (basicResp.getCode() == 0){
        return basicResp.getObj();
      } else{
        ErrorResp errorResp = new ErrorResp(basicResp.getCode(),basicResp.getObj());
        errorHandler.dealError(errorResp);
        throw errorResp;
      }
    } finally {
      value.close();
    }
  }
}
