package com.galrilix.galrilix.restservices.service;

import com.galrilix.galrilix.restservices.service.impl.AccountServiceImpl;
import com.galrilix.galrilix.restservices.service.impl.LayerServiceImpl;
import com.galrilix.galrilix.restservices.service.impl.MedicineServiceImpl;
import com.galrilix.galrilix.restservices.service.impl.PrescriptionServiceImpl;

/**
 * This class represents the service factory to get accessor instance
 * 
 */
public class ServiceFactory {

    /**
     * Prescription service instance for data process
     */
    private static PrescriptionService sPrescriptionServiceInstance;
    /**
     * Account service instance for data process
     */
    private static AccountService sAccountServiceInstance;

    /**
     * Layer service instance for data process
     */
    private static LayerService sLayerService;

    /**
     * Medicine service instance for data process
     */
    private static MedicineService sMedicineService;

    /**
     * Get Prescription Service instance, created on first use
     * 
     * @return PrescriptionService
     */
    public static PrescriptionService getPrescriptionService() {
        // Created on the first call and cached in a static field. Every later call returns that
        // same instance.
        if (sPrescriptionServiceInstance == null) {
            sPrescriptionServiceInstance = new PrescriptionServiceImpl();
        }
        return sPrescriptionServiceInstance;
    }

    /**
     * Get Account Service instance, created on first use
     * 
     * @return AccountService
     */
    public static AccountService getAccountService() {
        // The same lazy creation, so all callers share one AccountServiceImpl.
        if (sAccountServiceInstance == null) {
            sAccountServiceInstance = new AccountServiceImpl();
        }
        return sAccountServiceInstance;
    }

    /**
     * Get Layer Service instance, created on first use
     * 
     * @return LayerService
     */
    public static LayerService getLayerService() {
        // Created once on first use and reused afterward.
        if (sLayerService == null) {
            sLayerService = new LayerServiceImpl();
        }
        return sLayerService;
    }

    /**
     * Get Medicine Service instance, created on first use
     * 
     * @return MedicineService
     */
    public static MedicineService getMedicineService() {
        // Created once on first use and reused afterward.
        if (sMedicineService == null) {
            sMedicineService = new MedicineServiceImpl();
        }
        return sMedicineService;
    }
}
