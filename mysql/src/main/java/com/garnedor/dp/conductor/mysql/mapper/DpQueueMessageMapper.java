package com.garnedor.dp.conductor.mysql.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.dp.conductor.mysql.entity.DpQueueMessage;

/**
 * 工作流队列信息数据访问接口。
 */
public interface DpQueueMessageMapper extends BaseMapper<DpQueueMessage> {

}
