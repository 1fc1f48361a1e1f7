package com.garnedor.dp.conductor.mysql.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.dp.conductor.mysql.entity.DpMetaEventHandler;

/**
 * 事件触发配置数据访问接口。
 */
public interface DpMetaEventHandlerMapper extends BaseMapper<DpMetaEventHandler> {

}
