package com.galrilix.galrilix.restservices.service;

import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.model.Prescription;

/**
 * Restful API communicate service interface for prescription functions
 */
public interface PrescriptionService {

    /**
     * Create new prescription for request to the Pharmacy
     * 
     * @param imagePath Path of the prescription image file
     * 
     * @return Created prescription data
     */
    Prescription createPrescription(String imagePath);

    /**
     * Create new prescription for request to the Pharmacy
     *
     * @param imagePath Path of the prescription image file
     *
     * @param listener Receives callback when network request is finished
     */
    void createPrescription(String imagePath, RestListener<Prescription> listener);

    /**
     * Update prescription data
     * 
     * @param prescriptionId Prescription id for get
     * 
     * @param imagePath Path of the prescription image file
     * 
     * @return Updated prescription data
     */
    Prescription updatePrescription(String prescriptionId, String imagePath);

    /**
     * Update prescription data
     *
     * @param prescriptionId Prescription id for get
     *
     * @param imagePath Path of the prescription image file
     *
     * @param listener Receives callback when network request is finished
     */
    void updatePrescription(String prescriptionId, String imagePath, RestListener<Prescription> listener);

    /**
     * Get prescription data by id
     * 
     * @param id Prescription id for get
     * 
     * @return Prescription object
     */
    Prescription getPrescriptionById(String id);

    /**
     * Get prescription data by id
     * 
     * @param id Prescription id for get
     * 
     * @param listener Receives callback when network request is finished
     */
    void getPrescriptionById(String id, RestListener<Prescription> listener);

    /**
     * Get image data of the prescription
     * 
     * @param id Prescription id for get
     * 
     * @return Prescription object
     */
    Prescription getPrescriptionImage(String id);

    /**
     * Get image data of the prescription
     * 
     * @param id Prescription id for get
     * 
     * @param listener Receives callback when network request is finished
     */
    void getPrescriptionImage(String id, RestListener<Prescription> listener);

    /**
     * Get list of prescriptions
     * 
     * @param page     Page number, from 1
     * @param pageSize Number of prescriptions in a page
     * 
     * @return Prescriptions object
     */
    Prescription[] getListPrescription(int page, int pageSize);

    /**
     * Get list of prescriptions
     * 
     * @param page     Page number, from 1
     * @param pageSize Number of prescriptions in a page
     * 
     * @param listener Receives callback when network request is finished
     */
    void getListPrescription(int page, int pageSize, RestListener<Prescription[]> listener);

    /**
     * Create quote for the prescription in order to get quotation
     * 
     * @param id Prescription which is given
     * 
     * @return Prescription object
     */
    Prescription requestQuote(String id);

    /**
     * Create quote for the prescription in order to get quotation
     *
     * @param id Prescription which is given
     *
     * @param listener Receives callback when network request is finished
     */
    void requestQuote(String id, RestListener<Prescription> listener);

    /**
     * Ask to buy the medicine of the prescription on the user's behalf
     * 
     * @param id Prescription which is given
     * 
     * @return Prescription object
     */
    Prescription requestBuying(String id);

    /**
     * Ask to buy the medicine of the prescription on the user's behalf
     *
     * @param id Prescription which is given
     *
     * @param listener Receives callback when network request is finished
     */
    void requestBuying(String id, RestListener<Prescription> listener);

    /**
     * Delete the given prescription
     * 
     * @param id Prescription which is given
     * 
     * @return Prescription deleted
     */
    Prescription deletePrescription(String id);

    /**
     * Delete the given prescription
     *
     * @param id Prescription which is given
     *
     * @param listener Receives callback when network request is finished
     */
    void deletePrescription(String id, RestListener<Prescription> listener);

}
