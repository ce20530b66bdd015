package com.galrilix.galrilix.restservices.service;

import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.model.MedicineDetail;

/**
 * Restful API communicate service interface for medicine functions
 */
public interface MedicineService {

    /**
     * To get medicine detail descriptions by id
     * 
     * @param id Medicine id to get detail info of that medicine
     * 
     * @return MedicineDetail object
     */
    MedicineDetail getMedicineDetailById(String id);
    
    /**
     * Async form of the lookup above. The result or failure arrives through the listener instead
     * of a return value.
     */
    void getMedicineDetailById(String id, RestListener<MedicineDetail> listener);
}
