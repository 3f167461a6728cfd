/*
 * Wraps Jackson: encode turns an object into JSON, and parse reads JSON into the type a
 * TypeReference describes. Each call builds its own ObjectMapper, so settings made in one call do
 * not carry over to the next. The checked Jackson exceptions caught here are rethrown wrapped in
 * the exception type the methods declare.
 */
package jp.valradex.api.internal.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import jp.valradex.api.WatashiMoveException;

public class JSONParser {
	public String encode(Object object) throws WatashiMoveException {
		String s = "";
		ObjectMapper objmap = new ObjectMapper();
		// Null fields are left out, so an object with id=1 and name=null becomes {"id":1}.
		objmap.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		try {
			s = objmap.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			throw new WatashiMoveException(e);
		}

		return s;
	}

	public <T> T parse(String response, TypeReference<T> type)
	        throws WatashiMoveException {
		return parse(response, type, false);
	}

	public <T> T parse(String response, TypeReference<T> type,
	        boolean acceptSingle) throws WatashiMoveException {
		ObjectMapper objectMapper = new ObjectMapper();
		// Extra fields in a response do not make parsing fail.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
		        false);
		if (acceptSingle) {
			// Lets a lone object stand where a list is expected, turning it into a one-element
			// list.
			objectMapper.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		}
		try {
			return objectMapper.readValue(response, type);
		} catch (JsonParseException e) {
			throw new WatashiMoveException(e);
		} catch (JsonMappingException e) {
			throw new WatashiMoveException(e);
		} catch (IOException e) {
			throw new WatashiMoveException(e);
		}
	}

}
