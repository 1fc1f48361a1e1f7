package com.garnedor.dp.conductor.mysql.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.dp.conductor.mysql.entity.DpMetaWorkflowDef;

/**
 * 工作流定义数据访问接口。
 */
public interface DpMetaWorkflowDefMapper extends BaseMapper<DpMetaWorkflowDef> {

}
