/*
 * Loads one medicine's details by id. The blocking overload requests and parses a MedicineDetail,
 * and the listener overload runs it on a background thread through asyncLoad.
 */
package com.galrilix.galrilix.restservices.service.impl;

import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.method.medicinemethod.GetMedicineDetailByIdMethod;
import com.galrilix.galrilix.restservices.model.MedicineDetail;
import com.galrilix.galrilix.restservices.service.MedicineService;

public class MedicineServiceImpl extends BaseServiceImpl implements MedicineService {
    @Override
    public void getMedicineDetailById(final String medicineId, RestListener<MedicineDetail> listener) {
        asyncLoad(listener, new DataLoader<MedicineDetail>() {
            @Override
            public MedicineDetail getData() throws ServiceException {
                // This resolves to the one-argument String overload below, not to this method,
                // because no listener is passed.
                return getMedicineDetailById(medicineId);
            }
        });
    }

    @Override
    public MedicineDetail getMedicineDetailById(String medicineId) {
        GetMedicineDetailByIdMethod getMedicineDetailByIdMethod = new GetMedicineDetailByIdMethod(medicineId);
        // Bad JSON throws JsonSyntaxException, which the listener receives as an UNKNOWN_ERROR.
        return parseResponse(getMedicineDetailByIdMethod.doRequest(), MedicineDetail.class);
    }
}
