package com.drabenex.model;

import java.util.Map;

/**
 * Classe baseada para os modelos de dados.
 */
public class AbstractDataModel {

	/**
	 * Default does nothing. Subclasses override to serialize and to fill fields from a map.
	 */
	public String deflate(){
		return null;
	}

	public void inflate(Map<String, Object> map){

	}

}
