package com.drabenex.utils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.drabenex.model.AbstractDataModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Classe utilitaria para conversao de dados Json em model
 */
public class JsonUtil {
	
	/**
	 * Utilitario para parse de dados Json em modelo especifico
	 * @param jsonArray array Json a ser convertido
	 * @param entity classe do modelo
	 * @return lista de modelos
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> parseJson(JSONArray jsonArray, Class<T> entity) {
		// A new mapper is made per call, so calls share no state.
		ObjectMapper mapper = new ObjectMapper();
		List<T> list = new ArrayList<T>();
		try {
            // Round-trips through the string form. Each element must be a JSON object. On a
            // Jackson failure the list comes back empty, because reading happens before any item
            // is added.
            ArrayList<Map<String, Object>> maps = mapper.<ArrayList<Map<String, Object>>>readValue(jsonArray.toString(),
                    new TypeReference<ArrayList<Map<String, Object>>>() {});

            for(int i = 0; i < maps.size(); i++){
                T _item =null;
                try {
                  // entity needs an accessible no-arg constructor and must extend
                  // AbstractDataModel.
                  _item = entity.newInstance();
                }catch(Exception e){}
                ((AbstractDataModel)_item).inflate(maps.get(i));
                list.add(_item);
            }
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;

	}

}
