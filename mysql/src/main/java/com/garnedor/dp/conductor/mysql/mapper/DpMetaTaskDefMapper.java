package com.garnedor.dp.conductor.mysql.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.dp.conductor.mysql.entity.DpMetaTaskDef;

/**
 * 任务定义数据访问接口。
 */
public interface DpMetaTaskDefMapper extends BaseMapper<DpMetaTaskDef> {

}
