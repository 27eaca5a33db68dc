package kd.hrmp.hrpi.opplugin.web.globalperson;

import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * <p>
 * 个人中心档案保存后置服务类
 * </p>
 *
 */
public final class GlobalPersonSaveOp extends HRDataBaseOp {

}
