package com.talralix.webcast.model;

import com.drabenex.model.AbstractDataModel;

import java.util.Map;

/**
 * A drawer item defined by the server (getextramenuitems_1): its title, the page it opens and its
 * position in the menu.
 */
public class ExtraMenu extends AbstractDataModel {

    private String menuName;
    private String menuUrl;
    private int orderBy;

    public String getMenuName() {
        return menuName;
    }

    public String getMenuUrl() {
        return menuUrl;
    }

    public int getOrderBy() {
        return orderBy;
    }

    @Override
    public void inflate(Map<String, Object> jsonObject) {
        Object name = jsonObject.get("MenuName");
        Object url = jsonObject.get("MenuURL");
        Object order = jsonObject.get("OrderBy");
        this.menuName = name == null ? "" : name.toString();
        this.menuUrl = url == null ? null : url.toString();
        // The order may arrive as a number or a numeric string.
        if (order instanceof Number) {
            this.orderBy = ((Number) order).intValue();
        } else if (order != null) {
            this.orderBy = Integer.parseInt(order.toString().trim());
        }
    }
}
