package io.github.manasmods.tensura.entity.merchant.trade;

/** Stand-in for io.github.manasmods.tensura.entity.merchant.trade.OneForMagicTomeTrade: skeleton, to be filled from the callers. */
public class OneForMagicTomeTrade {
}
