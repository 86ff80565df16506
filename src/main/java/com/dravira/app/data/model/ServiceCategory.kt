package com.dravira.app.data.model

enum class ServiceCategory(val labelEn: String, val labelRu: String) {
    CAFE("Cafes", "Кафе"),
    PHARMACY("Pharmacies", "Аптеки"),
    BEAUTY("Beauty salons", "Салоны красоты"),
    CAR_SERVICE("Car services", "Автосервисы"),
    FITNESS("Fitness", "Фитнес"),
    GROCERY("Groceries", "Продукты")
}
