package com.fenranex.aconyx.mc.view.workflow.workflow_list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;
import com.fenranex.aconyx.mc.view.workflow.data.WorkFlowRepository;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.workflow.WorkFlowAdapter;

/**
 * This activity will show Patient Work Flows.
 * One list for Clinical Work Flows and the other for
 * Patient Historical Assessments.
 * <p>
 * Ui for this activity resides in {@link WorkFlowFragment} which will get attached at runtime.
 * {@link WorkFlowRepository} has been used for data access layer.
 * <p>
 * {@link WorkFlowPresenter} is for binding activity and fragment together.
 * <p>
 * Activity -> Fragment - Presenter - DataSource.
 */
public class PatientWorkFlowActivity extends BaseActivity {

    private WorkFlowPresenter workFlowPresenter;

    /**
     * Launches this activity for the given patient.
     *
     * @param context     context used to launch this activity.
     * @param patientInfo Patient details used to fetch data of patient work flows.
     */
    public static void action(Context context, EChartPatient patientInfo) {
        Intent intent = new Intent();
        intent.setClass(context, PatientWorkFlowActivity.class);
        Bundle bundle = new Bundle();
        // The "patient_info" key is read back from the extras in onCreate and handed to the
        // presenter.
        bundle.putParcelable("patient_info", patientInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_work_flow);
        WorkFlowFragment workFlowFragment =
                (WorkFlowFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment is added only when none was restored, e.g. after a configuration
        // change the restored fragment is reused.
        if (workFlowFragment == null) {
            workFlowFragment = new WorkFlowFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, workFlowFragment).commit();
        }
        WorkFlowAdapter workFlowAdapter = MCController.getInstance().getWorkFlowAdapter();
        WorkFlowRepository workFlowRepository = new WorkFlowRepository(null, workFlowAdapter);
        workFlowPresenter = new WorkFlowPresenter(getIntent().getExtras(), workFlowRepository, workFlowFragment);
    }
}
