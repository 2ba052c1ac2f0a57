package com.prineno.prineno.Models;

import java.io.Serializable;

/**
 * Common type of the cards in mixed lists. The model type is one of Constants.CARD_* (0 until a
 * set*Type method of the subclass is called) and the adapters use it as the view type.
 */
public abstract class UniversalModel implements Serializable {

    private int modelType;

    public int getModelType() {
        return modelType;
    }

    protected void setModelType(int modelType) {
        this.modelType = modelType;
    }
}
