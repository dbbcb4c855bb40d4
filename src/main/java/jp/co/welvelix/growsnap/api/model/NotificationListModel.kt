/*
 * Notification response split into customer and news lists, each nullable.
 */
package jp.co.welvelix.growsnap.api.model

class NotificationListModel : BaseModel(){
    var customers:List<NotificationListCustomersModel>? = null
    var news:List<NotificationListNewsModel>? = null
}
